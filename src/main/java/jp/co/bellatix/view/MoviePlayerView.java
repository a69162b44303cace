/*
 * A SurfaceView that plays one video through a MediaPlayer, reading it from an AssetFileDescriptor
 * or a FileInputStream chosen by the constructor. The player gets the caller's prepared,
 * completion and error listeners at construction, but its source is set and it is prepared only
 * when the surface is first created. releasePlayer frees the player and closes the source; after
 * it, surface callbacks do nothing.
 */
package jp.co.bellatix.view;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.io.FileInputStream;

public class MoviePlayerView extends SurfaceView implements SurfaceHolder.Callback {

    private AssetFileDescriptor fd;
    private FileInputStream fis;

    private MediaPlayer mediaPlayer;
    /**
     * Set after the first successful prepare, so a recreated surface only reattaches the display
     * instead of setting the source again, which MediaPlayer would reject.
     */
    private boolean prepared;
    private static final String TAG;

    static {
        // Runs once when the class is loaded, before TAG is assigned.
        APKExpansionFilesDownloaderActivitya.init();
        TAG = MoviePlayerView.class.getSimpleName();
    }

    public MoviePlayerView(Context context, AssetFileDescriptor fd, 
            MediaPlayer.OnPreparedListener preparedListener, 
            MediaPlayer.OnCompletionListener compListener, 
            MediaPlayer.OnErrorListener errorListener) {
        super(context);
        SurfaceHolder holder = getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.addCallback(this);
        mediaPlayer = new MediaPlayer();

        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnCompletionListener(compListener);
        mediaPlayer.setOnErrorListener(errorListener);

        this.fd = fd;
    }
    public MoviePlayerView(Context context, FileInputStream fis, 
            MediaPlayer.OnPreparedListener preparedListener, 
            MediaPlayer.OnCompletionListener compListener, 
            MediaPlayer.OnErrorListener errorListener) {
        super(context);
        SurfaceHolder holder = getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.addCallback(this);
        mediaPlayer = new MediaPlayer();

        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnCompletionListener(compListener);
        mediaPlayer.setOnErrorListener(errorListener);

        this.fis = fis;
    }

    /**
     * Release {@link MediaPlayer} and {@link AssetFileDescriptor} or FileInputStream
     * objects.
     */
    public void releasePlayer() {

        // The player goes first because it reads from the descriptor or stream closed below;
        // nulling it turns later surfaceCreated calls into no-ops.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        try {
            if (fis != null) {
                fis.close();
            }
            if (this.fd != null) {
                fd.close();
            }
            fd = null;
        } catch (Exception e) {
            // A failing close is printed and logged, not rethrown.
            e.printStackTrace();
            GlUtils.logError(TAG, e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (mediaPlayer != null) {
                // The first call sets the source, attaches the display and prepares synchronously,
                // blocking this thread until the video is ready. With neither source set, prepare
                // fails; any exception is rethrown with the "MoviePlayerView:" prefix.
                if (prepared) {
                    mediaPlayer.setDisplay(holder);
                    return;
                }
                if (this.fd != null) {
                    mediaPlayer.setDataSource(fd.getFileDescriptor(),
                            fd.getStartOffset(), fd.getLength());
                } else if(fis != null) {
                    mediaPlayer.setDataSource(fis.getFD());
                }
                mediaPlayer.setDisplay(holder);
                mediaPlayer.prepare();
                prepared = true;
            }
        } catch (Exception e) {
            GlUtils.throwRuntime(TAG, e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

}
