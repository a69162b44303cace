/*
 * Builds URL strings with Android's Uri.Builder from a caller's scheme, path segments and query
 * parameters, using a shared static authority. That authority starts as a natively resolved value
 * and can be replaced at any time through setAuthority. buildUrl joins the segments with
 * encodedValue1 as separator and appends each map entry as a query parameter, while joinPath is a
 * separate helper that joins pieces with encodedValue2. The other constants are resolved once at
 * class initialization and exposed for callers.
 */
package app.api.strings;

import android.net.Uri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.serialgames.ndk.NativeBridge;

/**
 * URLを組み立てる
 * 接続先は setAuthority で変更できる
 */
public class UrlBuilder {

    /**
     * Mutable and shared: every buildUrl call reads the current value, so a setAuthority call
     * affects all URLs built afterwards but not strings already returned.
     */
    private static String authority = NativeBridge.resolveString("D87360DC46DD93CAF77C92CFB938C957AEF900903AE17BBB9A2927B1ECFC9DED390B0DC434426F782AA3D0CC6DB6DAB36D55F032");

    public static final String encodedValue1 =NativeBridge.resolveString("EFCDCF7FEDE719BF30D070C100000016");
    public static final String encodedValue2 =NativeBridge.resolveString("238892773F6F82296BC386002070F30700000012");
    public static final String encodedValue3 =NativeBridge.resolveString("8ABCE968BBB0002FF36004401490254093B561B900000016");
    public static final String encodedValue4 =NativeBridge.resolveString("3659C22975D255E325F276027612F623A636364376534666C6730683569156A036B504E540001574E582459605A39695EB9300000056");
    public static final String encodedValue5 =NativeBridge.resolveString("FDA645507538DFC1C6E000004462C4702485FD1419E500000018");
    public static final String encodedValue6 =NativeBridge.resolveString("5CF90FBE6F1A5F2A2F3E50DF77F17859B0DEA9EB0997FB05B7CFF7F8F1AEA000AD8AFD99FDAC2DBC2DC9CDDD5DEC5DFC6E098E1F9E2C9E3CAE4F9E5CEE6D6E7EDE8DAE9B3EAB2EBABECACEDAAEEE5A3E7F3B0000007C");
    public static final String encodedValue7 =NativeBridge.resolveString("F7E91BB33CDADEE779A141A4BB000958EE59C05A835B815CDD5D925E845F8560D961B0629D638D64BE659A6688679868D1698C6B716C6C6D696E2CAF54D72DA006C6BDEB00000064");
    public static final String encodedValue8 =NativeBridge.resolveString("539F90AD69BA7C3A88CA99EAA9FABDFACB0AD82AE83AF97B09DB19DB2D8B38BB488B597B690B7D39FBC674786FF8A3E0004A3E8AF41C261A0000005A");
    public static final String encodedValue9 =NativeBridge.resolveString("ACACAD43BB14CB64DF19DA57A93EA767161000439CA3AE43BBF3CBD3DE13EAE3FA040A141FD429243A444A545A446B247A948F64593AC92400000066");
    public static final String encodedValue10 =NativeBridge.resolveString("DAEBCABFDFCCE0A5E1EEE2B1E3B2E4A9E5AEE6E9BA7D1A450002CDADCE81CFDCD0C0D19ED2D3D3C3D4C4D59AD6F7D7C7D8C8D9E9DAD5DBD2DCD20DBDFCA90000005E");
    public static final String encodedValue11 =NativeBridge.resolveString("AC453F579636973786388C399D3A983BC33C9E3D9F3E823F9B40DEEB014281E21A00032BDC2CF22DAD2EAF2FCF308031923293334CEBD3C400000050");
    public static final String encodedValue12 =NativeBridge.resolveString("427177951A7A1B7B067C077D423980396DF7E10003685869766A296B2B6C736D3C6E2E6F2F704F7133720773107428750C761577412317F800000058");
    public static final String encodedValue13 =NativeBridge.resolveString("4CBD565CE03C8FD6730004936894469519961B9743980C991E9A1F9B5F9C309D029E039F20A007A11FA216A314A435A51BA60EA712A81EA916AA50ABF3ACF0ADEFAEE8AFEA8BD33200000070");
    public static final String encodedValue14 =NativeBridge.resolveString("21E9AAD89EBCBECC1EDC4EE8BEFD1F0DFF1DBF2C6F3D367880001E7AAE8CF22E192C0000002A");
    public static final String encodedValue15 =NativeBridge.resolveString("F9B179FAFE80EB81FDA35520E032B700036D7B6E156F13700A711A72EE73F574B875E076E877EA78F579E27AA77BEB7CF87DEEA4B7FE0000003C");
    public static final String encodedValue16 =NativeBridge.resolveString("B3C7F3D7BDFBBEE2BFF2C0F6C1EDC2A0C3F8C4F0C5F2C6EDC7FAC88FC9D3CAC7CBD0CCD0CDC4CED4CFD31B9F22E65CCE9788DEF76031F1E4C0CF8A591ED4000A3BDBD9C30000005A");
    public static final String encodedValue17 =NativeBridge.resolveString("C93EB97FC4BDC5A0C6EFC7B5C8BBC9B7CAAACBBFCCF4CDBACEBCCFB2D0ACD18584D9B55B0002BFCEC0A6C1BE1CC2FAB50000005A");
    public static final String encodedValue18 =NativeBridge.resolveString("4728B3400001F158F23BF328F430F52FF638F72DF82CF909FA0E5F4B006C00000024");
    public static final String encodedValue19 =NativeBridge.resolveString("518FB2BE619B5E000A65F566B56798689769926A936B9EB4B567F10CE9AE949725A75AA8DD963C0E0000004C");

    /**
     * The names that the requests read the values by; which value stands for which name is not
     * known here, and each name takes one of its own.
     */
    public static final String tokenKey = encodedValue5;
    public static final String itemListPath = encodedValue6;
    public static final String sessionPath = encodedValue7;

    /**
     * A single shared zero-length array; having no elements, it can be handed out to any caller as
     * the same instance.
     */
    public static final String[] emptyArgs = new String[0];


    /**
     * Example, writing the separator encodedValue1 as S: paths [x, yS, ""] give x followed by S,
     * then yS unchanged because it already ends in S, then nothing for the empty string, so path
     * is xSyS. The later check strips the final S, leaving xSy. A null list yields an empty path,
     * but a null element throws NullPointerException at length().
     */
    public static String buildUrl(String scheme, List<String> paths, HashMap<String, String> params) {
        String path = "";
        String seps = "";
        if (paths != null) {
            for (int i = 0; i < paths.size(); i++) {
                seps = "";
                String str = paths.get(i);
                int len = str.length();
                // Compares only the final character with encodedValue1, so a segment that already
                // ends with it, or an empty one, gets no extra separator.
                if (len > 0 && !str.substring(len - 1).equals(encodedValue1)) seps = encodedValue1;
                path += str + seps;
            }
        }
        int length = path.length();
        // Drops one trailing character so the joined path does not end with the separator; only a
        // single character is ever removed.
        if (length != 0 && path.substring(length - 1).equals(encodedValue1)) {
            path = path.substring(0, length - 1);
        }

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(scheme);
        builder.authority(authority);
        builder.path(path);
        if (params != null) {
            // HashMap iteration order is unspecified, so the order of query parameters in the
            // result may differ between runs or between map contents.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.toString();
    }

    public static String joinPath(String... paths) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < paths.length; i++) {
            sb.append(encodedValue2);
            sb.append(paths[i]);
        }
        // 先頭の区切り文字を取り除く
        if(sb.length() > 0) {
            // Each piece was prefixed with encodedValue2, so the leading character is dropped.
            // With no pieces the builder is empty and nothing is removed, while a null array
            // throws at paths.length.
            sb.deleteCharAt(0);
        }
        return sb.toString();
    }

    /**
     * Not validated: the given value, null included, replaces the authority used by every later
     * buildUrl call.
     */
    public static void setAuthority(String authority) {
        UrlBuilder.authority = authority;
    }
}
