/*
 * Holds a fixed table of strings, each got by passing a hex literal to NativeBridge.resolveString
 * and kept in a public static final field, plus sixteen named aliases that point at the first
 * sixteen of those values in order. Every native call runs once, in declaration order, when the
 * class is first initialized, which happens on the first read of any of its fields. After that,
 * every read returns the same stored reference. The aliases let callers refer to a value by its
 * role rather than by its position in the table.
 */
package app.api.strings;

import jp.serialgames.ndk.NativeBridge;

/**
 * エンコードされた文字列を管理する
 */
public class EncodedStrings {

    /**
     * The JVM runs these initializers top to bottom, so this native call is the first work done
     * when the class initializes. If it or any later resolveString call throws, initialization
     * fails with ExceptionInInitializerError, and every later attempt to use the class throws
     * NoClassDefFoundError, so none of the fields below can be read.
     */
    public static final String encodedValue1 = NativeBridge.resolveString("31A206EA4C8E5CFE6C6E7CD9252EB69E24A0F080A3EE0000001A");
    /**
     * Because each initializer is a method call rather than a literal, these fields are not
     * compile-time constants. Other classes get no inlined copy, and each read goes through this
     * class, which forces its initialization first.
     */
    public static final String encodedValue2 = NativeBridge.resolveString("980100041B4F1B58AB6982FA484400000010");
    public static final String encodedValue3 = NativeBridge.resolveString("EF7230B8179BDE0AFA00031790189EB971B900000022");
    public static final String encodedValue4 = NativeBridge.resolveString("FDC202310C331C732D733C1D3CD7F9600022EE8A7E8200000028");
    public static final String encodedValue5 = NativeBridge.resolveString("3179B1E831BF39C03FC133A7610001BA50BB3CBC539D6BFD00000022");
    public static final String encodedValue6 = NativeBridge.resolveString("64B577BA5B8B1B9B7BAB3BBBF418AAB12DBE8E8CD000047B767D00000030");
    public static final String encodedValue7 = NativeBridge.resolveString("030740A53D6A4B6A5A8A6A9A7ACA8BEA9AEA66756E6FB32EB6DCA60000000036");
    public static final String encodedValue8 = NativeBridge.resolveString("316311CC37E738F339F29AE289F46C850003B335872E00000024");
    public static final String encodedValue9 = NativeBridge.resolveString("13BCE08E2BC04F79B39C4DFDFE8E06F925700067FD58107B457800000028");
    public static final String encodedValue10 = NativeBridge.resolveString("89189999828C698F00017FF588A0199500000016");
    public static final String encodedValue11 = NativeBridge.resolveString("464EC81EA4D114E19D360000147774819490C4A0EEC49BC10000002A");
    public static final String encodedValue12 = NativeBridge.resolveString("20D8A06E2EC62FDD30DD31C232D833D834DF4E16A060E0510000002A");
    public static final String encodedValue13 = NativeBridge.resolveString("EC8FDD37F845BE57407000238DA39B43AB23BB83CAA34D4BF64300000022");
    public static final String encodedValue14 = NativeBridge.resolveString("30FCFC3EFBCB01C37C4079057C000649354A444B504C4A4D14B938FE0000002E");
    public static final String encodedValue15 = NativeBridge.resolveString("EC0ECC8EE1DC27E8A0D5C8610003DCA9DDC9DEC70D9F0D8A0000002E");
    public static final String encodedValue16 = NativeBridge.resolveString("BA8BA1100001059106F607FA08E750C9DE4100000014");
    /**
     * Nothing here checks what resolveString returns, so whatever comes back, null included, is
     * stored as is and seen by every user of this field and of any alias that points at it.
     */
    public static final String encodedValue17 = NativeBridge.resolveString("AEA4040F07FE7AFF19000E0116020D031A04F305F206EB07EC08EAD30B5ECE1AE9BD61A554BC82B1CB6200000034");
    public static final String encodedValue18 = NativeBridge.resolveString("9BE468D0AE3DBFBDCECAB5FC5BA0002D692D7E1D486F516D00000030");
    public static final String encodedValue19 = NativeBridge.resolveString("56874A61900037705786379757A7A7B6A7C657D6F7E69161B000608200000020");
    public static final String encodedValue20 = NativeBridge.resolveString("203028F1A33E5AC515D5D52A184A100043081673B17F0000001C");
    public static final String encodedValue21 = NativeBridge.resolveString("EFD32101001883A89588A498B4F8DCC5C21500000022");
    public static final String encodedValue22 = NativeBridge.resolveString("89701920880DC3340001845D85321846E2BA00000018");
    public static final String encodedValue23 = NativeBridge.resolveString("304B8A909B10003650F667C67646860697F6A786B636C2469BB3924D00000026");
    public static final String encodedValue24 = NativeBridge.resolveString("734AEDB4923F8A9B41A40007D8C1D9AEDAB5DBF5DCA4DDB3DEB3DFA0E0BCE1B8E2A7AC78E172F1E37A8100000046");
    public static final String encodedValue25 = NativeBridge.resolveString("20E64BC69E5CFE6D26755DC3E74F30003E0B8E1DBE2C3F2E032C00000028");
    public static final String encodedValue26 = NativeBridge.resolveString("629402A7691B9076E1EFB7B3B000386CA87BB88A389A48AA08BBB8CB28DA48EA0B98AF9A00000028");
    public static final String encodedValue27 = NativeBridge.resolveString("C8315880C443C552C652C75AC853C95DCA32CB34CC30CD2F6EF472F70002C137FC42843800000042");
    public static final String encodedValue28 = NativeBridge.resolveString("20D57899ADAA0001280829642A792B7F22DC96DD0000001E");
    public static final String encodedValue29 = NativeBridge.resolveString("DF9ECCFDE8EFF8DFEA5D2F70002FAF8FB8BFACC9B9DF00000020");
    public static final String encodedValue30 = NativeBridge.resolveString("202FD8CCA2EB92FAF30A431AACC35FB58020C02000000020");
    public static final String encodedValue31 = NativeBridge.resolveString("9B5DFB3296036613E622FBC5DBE9DE06100003257E1500000016");
    public static final String encodedValue32 = NativeBridge.resolveString("759FDE27CA4D34CE000273AF74C575C176D677D59728AD180000001A");
    public static final String encodedValue33 = NativeBridge.resolveString("757312700006ABC5ACB0ADA2AEBA96DCA11F566FA9D82BC1B2B100000022");
    public static final String encodedValue34 = NativeBridge.resolveString("B9DDF8FDAAE4D2CD0A0002FBD5FCA0FD6BAAFFDE00000016");
    /**
     * Each of these lines makes a separate native call during class initialization, so every added
     * entry adds to the one-time cost paid by the thread that first touches the class. Other
     * threads touching it meanwhile wait until initialization completes, under the JVM's
     * class-initialization locking.
     */
    public static final String encodedValue35 = NativeBridge.resolveString("64BB95D57D7D8D9D9CE2BAB0D758A6C080D0D3BD00000026");
    public static final String encodedValue36 = NativeBridge.resolveString("B91A86FB419ED1AF11BF61CCE1DD5DD938559000129177990000001A");
    public static final String encodedValue37 = NativeBridge.resolveString("B9CEC8CFA2FD0001B5B8B6DAB7C8B8D2B9DBBAD55BAB4C4A0000001A");
    public static final String encodedValue38 = NativeBridge.resolveString("EF3FE5F04A0002CC53CD37CE20CFA26436FC00000016");
    public static final String encodedValue39 = NativeBridge.resolveString("FDD20CE3EC0FE710EB416F000109850AEE0BEE0C1F4B605D00000026");
    public static final String encodedValue40 = NativeBridge.resolveString("31A461523B073C123D1C3E063F0C4007410B7C81917EF070906200000024");
    public static final String encodedValue41 = NativeBridge.resolveString("13964202002B56EB60CB700B81EB91BBA1DBB005658D8F160000002A");
    public static final String encodedValue42 = NativeBridge.resolveString("02020E27CB7FCCF2CDECCEE7CFF013F8F6B6200200000022");
    public static final String encodedValue43 = NativeBridge.resolveString("A9030889B1B8C0F8D188E198F01901A15F2000186648704881389951C34800000032");
    public static final String encodedValue44 = NativeBridge.resolveString("3169B10F37D038C739C73ADC3BC63CC23DC5CB28C0F080E100000018");
    public static final String encodedValue45 = NativeBridge.resolveString("A9521822B502C4D2D4A2E48EB950001241C25712668272E28532B914641200000024");
    public static final String encodedValue46 = NativeBridge.resolveString("9BFA88C2AC2100033CD33DA73EA13FB740A341AD42AA94090E3000000020");
    public static final String encodedValue47 = NativeBridge.resolveString("9BB9B59E7ED6CDB6F098E0005D68DD7EAD8EED9E4DAF1426587700000030");
    public static final String encodedValue48 = NativeBridge.resolveString("1011010B01B57DB610B71AB8F7B93FD2C9D000000014");
    public static final String encodedValue49 = NativeBridge.resolveString("21703CC5F74C99041AB2A000269B26ADE6BD16CC66DC56ED66FDF70DC71DB6B702BD00000038");
    /**
     * The hex literals are passed through untouched; nothing in this class validates their format
     * or length before the native call receives them.
     */
    public static final String encodedValue50 = NativeBridge.resolveString("46C2026E00DC318CA65B0003486E49014A13C44B218000000026");
    public static final String encodedValue51 = NativeBridge.resolveString("4649B69F45D746D547C948D0F3D256B372317BF98873F090508500000028");
    public static final String encodedValue52 = NativeBridge.resolveString("9BF75894AE7D4370001957D960B971B988EE91F900000022");
    public static final String encodedValue53 = NativeBridge.resolveString("A8BCE83EACEABE5F0001A487A5FBA6E0A7FEA8EEA9E26A0AFE7C00000032");
    public static final String encodedValue54 = NativeBridge.resolveString("CE220C03E2100220F2306B59DB4DD00021E5FE614F630000001A");
    public static final String encodedValue55 = NativeBridge.resolveString("BA9FED2ACEB2DD52ED32FCED5430B020E15200000012");
    public static final String encodedValue56 = NativeBridge.resolveString("9B8751B4386AE87AE88B1685B95FC803B00093C8F4CD00000018");
    public static final String encodedValue57 = NativeBridge.resolveString("13E203931F011EC5000119601A0F1B071C14D1BDD0A20000001E");
    public static final String encodedValue58 = NativeBridge.resolveString("02313E06C34073510360837134ACA0007133023600000016");
    public static final String encodedValue59 = NativeBridge.resolveString("A8E2020D01E939EA4EEB52EC48ED51EE751B0AE000000026");
    public static final String encodedValue60 = NativeBridge.resolveString("DFFA89CCB7F1B85CE7F9E957FC000537A938C739BCFE437A0000001E");
    public static final String encodedValue61 = NativeBridge.resolveString("13020002262ED639C648A6583669D679B688069803CD98A8C7C300000030");
    public static final String encodedValue62 = NativeBridge.resolveString("57C204C66C5C7C5D048902C0002C0A4C1D3C2C3C3D5C940D0B0C0000001A");
    public static final String encodedValue63 = NativeBridge.resolveString("9B89BBC999A3796B000193D494A795B396A4F9D78BC30000001C");
    public static final String encodedValue64 = NativeBridge.resolveString("C99728D2D96DE98DF97E09E2F31369278DC4719CB53BCEF1BEDB4640848E9F8000AD8F3D992DA9CD8B99DA9D00000040");
    public static final String encodedValue65 = NativeBridge.resolveString("645FD4EE66DE67C1B620000161A762DA63CCE624AD190000002A");
    public static final String encodedValue66 = NativeBridge.resolveString("65A304F87AAF8AEF9BBFABD7A480001F1C0F2B6F3AAF4AAF65ABF0AF0000001E");
    /**
     * This is the last resolved value. The alias declarations that follow must stay below the
     * fields they name, since an alias placed above its source would be rejected by the compiler
     * as an illegal forward reference.
     */
    public static final String encodedValue67 = NativeBridge.resolveString("A82209FDB4FFC57FD4FFE488BF0F6AE5C7A0E000B36F00000016");

    /**
     * The names that the requests read the values by. Which value stands for which name is not
     * known here; each name takes one of its own.
     */
    public static final String versionKey = encodedValue1;
    /**
     * Each alias copies the reference held by its source field, so versionKey == encodedValue1 and
     * resultCodeKey == encodedValue2 hold by identity. The pairing continues one-for-one in order,
     * up to descriptionKey, which is encodedValue16.
     */
    public static final String resultCodeKey = encodedValue2;
    public static final String messageKey = encodedValue3;
    public static final String titleKey = encodedValue4;
    public static final String urlKey = encodedValue5;
    public static final String detailKey = encodedValue6;
    public static final String statusKey = encodedValue7;
    public static final String itemsKey = encodedValue8;
    /**
     * apiKeyParam through uuidParam are the ninth to fourteenth values. Because they share
     * references with encodedValue9 to encodedValue14, changing the literal on a source line
     * changes both names at once.
     */
    public static final String apiKeyParam = encodedValue9;
    public static final String serverKeyParam = encodedValue10;
    public static final String flagParam = encodedValue11;
    public static final String sessionCodeParam = encodedValue12;
    public static final String uniqueIdParam = encodedValue13;
    public static final String uuidParam = encodedValue14;
    /**
     * nameKey maps to encodedValue15; it comes after the Param names but keeps the same
     * one-for-one order.
     */
    public static final String nameKey = encodedValue15;
    /**
     * Being final, none of these references can be reassigned at run time, unlike UrlBuilder's
     * authority; a different value needs a changed literal and a rebuild.
     */
    public static final String descriptionKey = encodedValue16;
}
