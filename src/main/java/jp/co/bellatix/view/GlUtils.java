/*
 * Static helpers for the view layer: compiling and linking GLES 2.0 shader programs, checking GL
 * errors, hex digests, file-extension handling, detaching GL components and showing localized
 * error dialogs. Failures surface as a RuntimeException raised through throwRuntime, whose message
 * is the tag and text joined by a colon, so callers see one exception type whether a GL call, a
 * digest or a lookup failed. The shader and error-check methods need a current GL context on the
 * calling thread.
 */
package jp.co.bellatix.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLU;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.config.dialog.LocalizedStrings;

import java.security.MessageDigest;
import java.util.Locale;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.gl.BaseGLComponent;
import jp.co.bellatix.gl.GLViewGroup;
import jp.co.bellatix.gl.Updatable;

public class GlUtils {

    /**
     * Creates and compiles one shader of the given type and returns its GL name; a failed create,
     * or a compile status other than GL_TRUE, throws, the latter carrying the driver's info log.
     */
    public static int compileShader(final int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        if (shader == 0) {
            throw new RuntimeException("unable to create shader");
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        final int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] != GLES20.GL_TRUE) {
            String s = GLES20.glGetShaderInfoLog(shader);
            throw new RuntimeException("failed to compile shader: " + s);
        }
        return shader;
    }

    public static int buildProgram(String vertexSource, String fragmentSource,
            Integer key, Integer value) {
        // Delegates to createProgram with the same arguments.
        return createProgram(vertexSource, fragmentSource, key, value);
    }

    private static long lastGcTime = 0l;

    /**
     * Compiles both sources, attaches them to a new program and links it. Any exception on the
     * way, including a compile or link failure, is rethrown by throwRuntime with the prefix
     * "Utils:", so the final return is reached only after a successful link.
     */
    public static int createProgram(String vertexSource,
            String fragmentSource, Integer key, Integer value) {

        int program = 0;
        try {
            Integer vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
            Integer fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);

            program = GLES20.glCreateProgram();
            if (program == 0) {
                throw new RuntimeException("failed to create program");
            }
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] != GLES20.GL_TRUE) {
                throw new RuntimeException("failed to link program: " + GLES20.glGetProgramInfoLog(program));
            }

        } catch (Exception ex) {
            throwRuntime("Utils", ex.getMessage());
        }

        return program;
    }

    public static String getCallerTrace(int numCallers) {
        String tr = "";
        StackTraceElement[] trace = (new Throwable()).getStackTrace();
        int i = 1;
        int n = 0;

        if (numCallers > trace.length - i) {
            numCallers = trace.length - i;
        }

        for (n = 0; n < numCallers; n++) {
            tr += (tr == "" ? "" : " > ") + trace[n + i].getClassName() + "#" + trace[n + i].getMethodName() + "(" + trace[n + i].getLineNumber() + ")";
        }
        return tr;
    }

    /**
     * Returns a new 1x1 ARGB_4444 bitmap holding the color; that format keeps 4 bits per channel,
     * so the color is stored at reduced precision.
     */
    public static Bitmap createSinglePixelBitmap(int color) {
        Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
        b.setPixel(0, 0, color);
        return b;
    }

    /**
     * Returns the SHA-1 digest as 40 lowercase hex characters; %02x prints each byte, negative
     * ones included, as two unsigned digits, e.g. byte -1 as "ff" and 10 as "0a".
     */
    public static String sha1Hex(byte[] bytes) {
        StringBuilder sb = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] result = md.digest(bytes);
            sb = new StringBuilder(result.length);
            int length = result.length;
            for (int i = 0; i < length; i++) {
                sb.append(String.format("%1$02x", result[i]));
            }
        } catch (Exception ex) {
            throwRuntime("Utils.generateHashForSHA1", ex.getMessage());
        }
        return sb.toString();
    }

    public static void logVerboseWith(String tag, String msg) {
    }

    public static void logTraceWith(String tag, String msg) {
    }

    public static void logInfo(String tag, String msg) {
    }

    public static void logWarn(String msg) {
    }

    public static void logException(String TAG, String msg, Throwable e) {
    }

    public static void logError(String tag, Exception e) {
    }

    public static void logFatal(String msg) {
    }

    public static void logTrace(String msg) {
    }

    public static void logNotice(String msg) {
    }

    /**
     * Starts a new thread for each call, so the caller never waits for the collection itself.
     */
    public static final synchronized void requestGc(final Object target) {
        new Thread(new GcRunnable(target)).start();
    }

    /**
     * Reads one pending GL error flag and throws when it is set, with the message "Utils:", then
     * op, then the GLU text for the code; with no error pending it returns normally.
     */
    public static void checkGlError(String op) {
        int glError = GLES20.glGetError();
        if (glError != GLES20.GL_NO_ERROR) {
            String msg = op + ": glError " + GLU.gluErrorString(glError);
            throwRuntime("Utils", msg);
            throw new RuntimeException(msg);

        }
    }

    /**
     * Always throws; e.g. a link failure in createProgram ends as "Utils:failed to link program:
     * <log>".
     */
    public static void throwRuntime(String tag, String msg) {
        throw new RuntimeException(tag + ":" + msg);
    }

    public static void failWith(String tag, String msg, Throwable ex) {
        throw new RuntimeException(tag + ":" + msg);
    }

    /**
     * Detaches the component from its parent; null components and parentless ones are ignored, and
     * a parent that is not a GLViewGroup makes the cast throw ClassCastException.
     */
    public static void releaseResource(BaseGLComponent c) {
        if (c != null) {
            GLViewGroup parent = (GLViewGroup) c.getParent();
            if (parent != null) {
                parent.removeView(c);
            }
        }
    }

    public static boolean isDebug() {
        return false;
    }

    public static void disposeIfNotNull(Updatable u) {
        if (u != null) {
            u.release();
        }
    }

    public static void logVerbose(String msg) {
    }

    /**
     * Returns the SHA-256 digest of the string's bytes in the platform default charset as hex
     * text; null or empty input and any digest failure throw through throwRuntime with tag
     * "Utils.generateHash".
     */
    public static String hashSha256(String password) {
        StringBuilder sb = null;
        try {
            if (password == null || password.equals("")) {
                throw new RuntimeException("generateHash error");
            }
            byte[] bytes = password.getBytes();
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digest = md.digest(bytes);

            sb = new StringBuilder(digest.length);
            int length = digest.length;
            for (int i = 0; i < length; i++) {
                // Masking maps the signed byte to 0–255 so toHexString gives one or two digits,
                // not a sign-extended eight; "0" is prepended when the value is below
                // hexPadThreshold.
                int c = digest[i] & 0xff;
                if (c < APKExpansionFilesDownloaderActivitya.hexPadThreshold) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(c));
            }

        } catch (Exception ex) {
            throwRuntime("Utils.generateHash", ex.getMessage());
        }
        return sb.toString();
    }

    /**
     * Returns the text after the last dot, lowercased with Locale.US so the result does not depend
     * on the device language, e.g. "movie/Intro.MP4" gives "mp4"; a null path or one without a dot
     * gives "".
     */
    public static String getExtension(String filePath) {
        String ret = "";
        if (filePath != null) {
            int index = filePath.lastIndexOf(".");
            if (index != -1) {
                ret = filePath.substring(index + 1).toLowerCase(
                        Locale.US);
            }
        }
        return ret;
    }

    /**
     * Replaces what follows the last dot and keeps the dot: "bg.png" with "jpg" gives "bg.jpg".
     * With no dot or an empty newExtension the name comes back unchanged; both arguments must be
     * non-null.
     */
    public static String renameExtension(String fileName, String newExtension) {
        String ret = fileName;
        int index = fileName.lastIndexOf(".");

        if (index == -1 || newExtension.length() == 0) {
            logVerboseWith("Utils", "renameFileExtensionError.");
        } else {// 変換成功
            String front = fileName.substring(0, index + 1);
            ret = front + newExtension;
        }
        return ret;
    }

    /**
     * Shows an alert on the root activity: number selects the localized message, page_id the
     * title, and link is appended as a code, e.g. 42 gives "...(code:42)". Missing strings fall
     * back to fixed error texts. Must run on the UI thread, as Android dialogs require.
     */
    public static void showErrorDialog(String number, String page_id, int link,
            DialogInterface.OnClickListener handler, AlertButton pattern) {
        String mes = LocalizedStrings.get(number);
        String message = mes == null ? "get SystemMessege error."
                : mes + "(code:" + link + ")";
        AlertDialog.Builder alert = new AlertDialog.Builder(
                RootViewController.getInstance());
        String title = LocalizedStrings.get(page_id);
        alert.setTitle(title == null ? "get Title error." : title);
        alert.setMessage(message);
        // Without a handler the pattern is ignored and a single OK button with an empty listener
        // is shown, so the dialog can still be closed.
        if (handler == null) {
            alert.setPositiveButton(LocalizedStrings.get("alert_select_ok"),
                    new NoOpClickListener());
        } else if (pattern == AlertButton.ERR_DIALOG_BUTTON_OK) {
            alert.setPositiveButton(LocalizedStrings.get("alert_select_ok"),
                    handler);
        } else if (pattern == AlertButton.ERR_DIALOG_BUTTON_RETRY) {
            alert.setPositiveButton(
                    LocalizedStrings.get("alert_select_retry"), handler);
        } else if (pattern == AlertButton.ERR_DIALOG_BUTTON_RETRY_CANCEL) {
            // Retry and cancel share one handler, which tells them apart by its which argument:
            // BUTTON_POSITIVE or BUTTON_NEUTRAL.
            alert.setPositiveButton(
                    LocalizedStrings.get("alert_select_retry"), handler);
            alert.setNeutralButton(LocalizedStrings.get("alert_select_cancel"),
                    handler);
        } else if (pattern == AlertButton.ERR_DIALOG_BUTTON_CANCEL) {
            // Cancel uses the neutral slot; a non-null handler with a null pattern matches no
            // branch and gets no button.
            alert.setNeutralButton(LocalizedStrings.get("alert_select_cancel"),
                    handler);
        }
        alert.show();
    }
}
