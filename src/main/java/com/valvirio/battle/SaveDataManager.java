/*
 * Holds the player's save state in one shared instance: a string variable map, the card list,
 * three decks of cards from that list, the material list, and the sound and scope settings.
 * Variable writes go through setStringVariable and setIntVariable, which notify the registered
 * KeyValueSink listeners and mirror any key that GameVariables knows. Cards, variables and
 * materials each keep a SHA-1 of their serialized form. checkHashes re-serializes a group and
 * records an error letter when that group changed without going through these methods.
 * saveUserData joins a header, cards, materials and decks into userdata.xml, and the config and
 * check files are written separately. In some builds, battle and shop events start a
 * GameConnection request instead of a local save, and this class receives its HuntListener
 * callbacks.
 */
package com.valvirio.battle;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.valvirio.card.ui.Card;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.config.dialog.CsvLoader;
import com.valvirio.config.dialog.SoundManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import jp.co.fentevan.payment.EnvironmentConfig;
import jp.co.fentevan.payment.RootViewController;
import jp.co.fentevan.payment.ScriptEventView;
import jp.co.bellatix.view.GlUtils;

public class SaveDataManager implements HuntListener {

    // Fields
    private static SaveDataManager instance = new SaveDataManager();
    private static final String TAG = SaveDataManager.class.getSimpleName();
    private static String pendingKey = null;
    private static String pendingValue = null;
    /**
     * Internal-storage file name used by both loadConfig and saveConfig; configRootKey is the tag
     * that wraps the settings inside it.
     */
    private static String configFileName = "config.xml";
    private static String configRootKey = "config";
    public boolean scopeEnabled;
    public int unlockedCount;
    /** content version of the local data, compared with the server's "appli" by GameConnection */
    public int dataVersion;
    
    public int friendMax;
    public int negativeFriendMax;
    
    /**
     * Maps variable names to string values; numbers are stored as decimal text and parsed back by
     * getIntVariable.
     */
    private HashMap variables;
    private ArrayList cards;
    public ArrayList materials;
    private Random random;
    /**
     * Keys that GameVariables reports through hasKey are mirrored here on every set and are read
     * from here first by getIntVariable and getVariable.
     */
    private GameVariables variableStore;
    /**
     * One writer shared by every serialize and save method; each of them starts with clear(), so a
     * caller must copy toString() before calling the next one.
     */
    private TaggedDataCodec saveWriter;
    private ArrayList listeners;
    /**
     * Three decks whose entries are the same Card objects that are in cards; serializeDecks stores
     * them as positions in that list.
     */
    public ArrayList[] decks;
    public int messageVolume;
    public int bgmVolume;
    public int seVolume;
    /**
     * Last flag written to the check file by saveCheckFile.
     */
    private boolean isCheckMode;
    /**
     * True only while tryLevelUp is applying a level change, so listeners triggered by those
     * writes can tell a level-up apart from an ordinary update.
     */
    private boolean levelUpInProgress;

    // Hashes
    private String variableHash;
    private String cardHash;
    private String materialHash;
    /**
     * Collects one letter per detected mismatch ("c", "v" or "m"). writeSaveHeader copies it into
     * the save and then empties it.
     */
    private StringBuilder hashErrorLog;
    private int hashErrorCount;
     
    /**
     * Device clock in seconds at the moment the "ServerTime" variable was last set; getServerTime
     * adds the seconds elapsed since then.
     */
    private long serverTimeSeconds = 0;
    
    /**
     * In-flight request from startBattleRequest or startShopRequest. It is cleared by
     * cancelRequest and by both HuntListener callbacks.
     */
    private GameConnection pendingRequest;
    
    public SaveDataManager() {
        messageVolume = 30;
        bgmVolume = 100;
        seVolume = 100;
        isCheckMode = false;
        levelUpInProgress = false;
        variableHash = null;
        cardHash = null;
        materialHash = null;
        hashErrorLog = null;
        hashErrorCount = 0;
        variables = new HashMap();
        cards = new ArrayList();
        decks = new ArrayList[3];
        for (int i = 0; i < decks.length; i++) {
            decks[i] = new ArrayList();
        }
        materials = new ArrayList();
        listeners = new ArrayList();
        variableStore = new GameVariables();  
        hashErrorLog = new StringBuilder();
        saveWriter = new TaggedDataCodec();
        random = new Random();
        
        // Sets an initial hash for each group. Without it the stored hashes would be null, and the
        // first checkHashes would compare against null and log a spurious mismatch.
        updateHashes(0);
    }

    public static SaveDataManager getInstance() {
        return instance;
    }
    
    /**
     * Writes the whole byte array to the app's private internal storage and replaces any earlier
     * file of that name. An IOException is only logged, so the caller cannot tell whether the
     * write succeeded.
     */
    private static void writeFile(Context context0, byte bytes[], String path) {
        GlUtils.logInfo(TAG, "PATH : " + path);
        try {
	        OutputStream os = context0.openFileOutput(path, Context.MODE_PRIVATE);
	        os.write(bytes);
	        os.close();
        } 
        catch (IOException e) {
        	e.printStackTrace();
        	GlUtils.logInfo(TAG, "WRITE ERROR: " + e.getMessage());
        }
    }

	/**
	 * Returns the file contents sized by available(), or null when the file is missing, cannot be
	 * opened, or reports zero bytes.
	 */
	private static byte[] readFile(Context context0, String path) {
        byte bytes[] = null;
        try {
	        GlUtils.logInfo("FILE","PATH : "+path);
	        InputStream is = context0.openFileInput(path);
	    	int length = is.available();
	    	if (length > 0) {
	    		bytes = new byte[length];
	    		is.read(bytes);
	    		is.close();
	    	}  
        }
        catch (IOException ex) { 
	    	GlUtils.logInfo("FILE","INPUT ERROR: "+ ex.getMessage());
		}
		return bytes;
    }
   
    /**
     * Deletes a variable and still notifies listeners, passing the value string the caller
     * supplied; setIntVariable passes "0" here. The hash is checked before the removal and
     * refreshed after it, so the removal itself is never reported as a mismatch.
     */
    private void removeVariable(String key, String value) {
        if ( variables != null ) {
            checkHashes(2);
            variables.remove(key);
        }
        GlUtils.logInfo(TAG, "removeVariableForKey k=" + key + " v=" + value);
        for (int i = 0; i < listeners.size(); i++) {
        	KeyValueSink listener = (KeyValueSink) listeners.get(i);
            if (listener != null) {
                listener.onPair(key, value);
            }
        }
        getInstance().updateHashes(2);
    }
    
    /**
     * Replaces in-memory state from a parsed map. Each of cardArray, variable, materialArray and
     * deckArray is applied only when present, and a missing section keeps its current data. Cards
     * must be restored first, because deck entries refer to positions in the card list.
     */
    public void restoreFromMap(HashMap map) {
        int battleTicketDefault = APKExpansionFilesDownloaderActivitya.DEFAULT_BATTLE_TICKET;
        int ticketCap = APKExpansionFilesDownloaderActivitya.ITEM_CAP;
        ArrayList cardArray = (ArrayList) map.get("cardArray");
        if (cardArray != null) {
            this.cards.clear();
            Iterator iterator = cardArray.iterator();
            while (iterator.hasNext()) {
                HashMap cardMap = (HashMap) iterator.next();
                if (cardMap != null) {
                    Card card = new Card().fromMap(cardMap);
                    if (card != null) {
                        this.cards.add(card);
                    }
                }
            }
            // Card.normalizeLinks runs on the whole list only after every card is rebuilt, so it
            // can see all the cards together.
            Card.normalizeLinks(this.cards);
        }
        HashMap variableMap = (HashMap) map.get("variable");
        if (variableMap != null) {
            if (this.variables != null) {
                this.variables.clear();
                this.variables = null;
            }
            // The map is cloned and the variable hash is refreshed right away, so the clamping
            // writes below compare against the restored data and are not counted as mismatches.
            this.variables = (HashMap) variableMap.clone();
            this.updateHashes(2);

            // Caps restored counters. For example, a stored NormalTicket of 8 becomes 5 and
            // GameMoney 1200000 becomes 999999; values at or under their cap are left as they are.
            if (this.getIntVariable("GameMoney") > 999999) {
                this.setIntVariable("GameMoney", 999999);
            }
            if (this.getIntVariable("BattleTicket") > battleTicketDefault) {
                this.setIntVariable("BattleTicket", battleTicketDefault);
            }
            if (this.getIntVariable("NormalTicket") > 5) {
                this.setIntVariable("NormalTicket", 5);
            }
            if (this.getIntVariable("PremiumTicket") > ticketCap) {
                this.setIntVariable("PremiumTicket", ticketCap);
            }
            if (this.getIntVariable("ColosseumTicket") > 5) {
                this.setIntVariable("ColosseumTicket", 5);
            }
            if (this.getIntVariable("BattlePotion") > ticketCap) {
                this.setIntVariable("BattlePotion", ticketCap);
            }
            // Pushes the restored value of every GameVariables key into that store, using "0" for
            // keys missing from the map, so typed reads match the restored data.
            String[] keys = this.variableStore.getKeys();
            for ( int i = 0; i < keys.length; i++ ) {
            	this.setStringVariable(keys[i], this.getVariableOrDefault(keys[i]));
            }
            // Runs after PlayerLevel is restored so that the level threshold and friend limits
            // follow the loaded level.
            this.applyLevelData();
        }
        ArrayList materialArray = (ArrayList) map.get("materialArray");
        if (materialArray != null) {
            this.materials.clear();
            Iterator iterator2 = materialArray.iterator();
            while (iterator2.hasNext()) {
                HashMap materialMap = (HashMap) iterator2.next();
                if (materialMap != null) {
                	Material material = new Material();
                	// The Material built on the line above is replaced by the one from
                	// createFromMap, and the result is added without a null check.
                	material = Material.createFromMap(materialMap);
                    this.materials.add(material);
                }
            }
        }
        ArrayList deckArray = (ArrayList) map.get("deckArray");
        if (deckArray != null) {
            ArrayList[] array2 = this.decks;
            int i3 = array2.length;
            // All three decks are emptied first, so a deck missing from deckArray ends up empty
            // instead of keeping its old cards.
            for (int i2 = 0; i2 < i3; i2++) {
            	ArrayList deck = array2[i2];
                if (deck != null) {
                	deck.clear();
                }
            }

            // The i-th entry of deckArray fills decks[i]. Each index is parsed from its string
            // "index" value and looked up in the freshly restored card list.
            for (int i = 0; i < deckArray.size(); i++) {
                HashMap deckMap = (HashMap) deckArray.get(i);
                if (deckMap != null && deckMap.get("indexArray") != null) {
                    ArrayList subList = (ArrayList) deckMap.get("indexArray");
                    ArrayList deck = this.decks[i];
                    int size = 0;
                    for (HashMap entry : (ArrayList<HashMap>) subList) {
                        if (entry != null) {
                            int index = Integer.parseInt((String) entry.get("index"));
                            // Indices past the end of the card list are skipped silently, as are
                            // null cards.
                            if (this.cards.size() > index) {
                            	Card card = (Card) this.cards.get(index);
                                if (card != null) {
                                    deck.add(card);
                                    size = size + 1;
                                    // Stops filling a deck once it holds BASE_KEY_COUNT cards, and
                                    // later indices for that deck are ignored.
                                    if (size < APKExpansionFilesDownloaderActivitya.BASE_KEY_COUNT) {
                                        continue;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // Refreshes all three hashes so that the bulk replacement of cards, materials and decks is
        // taken as the new baseline.
        updateHashes(0);
    }

    /**
     * Changes the card list without touching cardHash, so the next checkHashes covering cards
     * would report this as a mismatch unless updateHashes(1) runs in between.
     */
    public void addCard(Card c) {
        this.cards.add(c);
    }

    public void addListener(KeyValueSink listener) {
        this.listeners.add(listener);
    }

    /**
     * Reads the level.csv row for the current PlayerLevel and uses columns 1, 2 and 3. Column 1
     * becomes the experience threshold that tryLevelUp uses, column 2 is stored as the FriendMax
     * variable, and column 3 sets friendMax and its negative. A missing row or one with fewer than
     * four columns changes nothing.
     */
    public void applyLevelData() {
        String[] data;
        int value;
        int value2;
        data = SaveDataManager.getLevelData(this.getIntVariable("PlayerLevel"));
        if (data != null && data.length > 3) {
            this.variableStore.setBattleTime(Integer.parseInt(data[1]));
            value = Integer.parseInt(data[2]);
            value2 = Integer.parseInt(data[3]);
            this.friendMax = value2;
            this.negativeFriendMax = 0 - value2;
            this.setIntVariable("FriendMax", value);
        }
    }

    /**
     * Clears the pending request's state and drops the reference, so only one request is tracked
     * at a time.
     */
    public void cancelRequest() {
    	if(pendingRequest!=null) {
    		pendingRequest.clearState();
    		pendingRequest = null;
    	}
    }

    /**
     * Bit flags pick the groups: 1 is cards, 2 is variables, 4 is materials, and 0 means all
     * three, so for example 3 checks cards and variables. Each chosen group is re-serialized,
     * which also stores its new hash. When the new hash differs from the stored one, a letter is
     * appended to hashErrorLog, the count goes up, and a caller trace is logged.
     */
    public void checkHashes(int n) {
        String string;
        if ( (n & 1) != 0 || n == 0) {
            string = this.cardHash;
            this.serializeCards();
            if (!this.cardHash.equals(string)) {
                this.hashErrorLog.append("c");
                this.hashErrorCount = this.hashErrorCount + 1;
                GlUtils.logInfo("checkSaveDataHash", "------c------\n" + GlUtils.getCallerTrace(5));
            }
        }
        if ( (n & 2) != 0 || n == 0) {
            string = this.variableHash;
            this.serializeVariables();
            if (!this.variableHash.equals(string)) {
                this.hashErrorLog.append("v");
                this.hashErrorCount = this.hashErrorCount + 1;
                GlUtils.logInfo("checkSaveDataHash", "------v------\n" + GlUtils.getCallerTrace(5));
            }
        }
        if ( (n & 4) != 0 || n == 0) {
            string = this.materialHash;
            this.serializeMaterials();
            if (!this.materialHash.equals(string)) {
                this.hashErrorLog.append("m");
                this.hashErrorCount = this.hashErrorCount + 1;
                GlUtils.logInfo("checkSaveDataHash", "------m------\n" + GlUtils.getCallerTrace(5));
            }
        }
    }

    /**
     * Returns true when getUnlinkedCards drops nothing, meaning no two cards share the same
     * non-empty linkKey. An empty card list gives true.
     */
    public boolean isAllCardsLinked() {
        int unlinkedCount = this.cards.size();
        ArrayList unlinkedList = this.getUnlinkedCards();
        int n2 = unlinkedList.size();
        return unlinkedCount == n2;
    }

    public boolean isLevelingUp() {
        return this.levelUpInProgress;
    }

    /**
     * A missing or empty config file applies the default settings. A found file is parsed as
     * tagged text, and the four settings are read from the section named by configRootKey, with
     * each setter clamping and applying its value. Only an encoding failure returns false.
     */
    public boolean loadConfig(Context context0) {
        boolean bl3;
        try {
            byte[] fileBytes = SaveDataManager.readFile(context0, configFileName);
            if (fileBytes != null) {
                String data = new String(fileBytes, "UTF-8");
                HashMap configMap = (HashMap) TaggedDataCodec.parse(data).get(configRootKey);
                if (configMap != null) {
                    this.setMessageVolume(Integer.parseInt((String) configMap.get("message")));
                    this.setBgmVolume(Integer.parseInt((String) configMap.get("bgm")));
                    this.setSeVolume(Integer.parseInt((String) configMap.get("se")));
                    this.setScopeEnabled(Boolean.parseBoolean((String) configMap.get("scope")));
                }
            } else {
                this.setDefaultSettings();
            }
            bl3 = true;
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            GlUtils.logInfo("", "\u307e\u3060\u4e00\u5ea6\u3082\u30b3\u30f3\u30d5\u30a3\u30b0\u3057\u3066\u306a\u3044");
            bl3 = false;
        }
        return bl3;
    }

    /**
     * Clears all saved data and re-baselines the hashes before the starting values are written, so
     * those writes are not seen as mismatches. CorpsName is stored as Base64 and is decoded again
     * by nextSeededRandom.
     */
    public void initNewGame(String corpsName) {
        this.variables.clear();
        this.cards.clear();
        this.materials.clear();
        ArrayList[] arrayList2 = this.decks;
        int length = arrayList2.length;
        for (int i = 0; i < length; i++) {
            ArrayList deck = arrayList2[i];
            if (deck != null) {
                deck.clear();
            }
        }
        updateHashes(0);
        this.setStringVariable("CorpsName", Base64.encodeToString(corpsName.getBytes(), 0));
        this.setIntVariable("CorpsImage", 1);
        this.setIntVariable("PlayerLevel", 1);
        this.setIntVariable("BattleTicket", APKExpansionFilesDownloaderActivitya.DEFAULT_BATTLE_TICKET);
        this.applyLevelData();
    }

    /**
     * Same clearing as initNewGame, but no starting variables are written.
     */
    public void reset() {
        this.variables.clear();
        this.cards.clear();
        this.materials.clear();
        ArrayList[] arrayList2 = this.decks;
        int arrayList3 = arrayList2.length;
        int n4 = 0;
        while (n4 < arrayList3) {
            Object arrayList = arrayList2[n4];
            if (arrayList != null) {
                ((ArrayList) arrayList).clear();
            }
            n4 = n4 + 1;
        }
        updateHashes(0);
    }

    /**
     * Writes chack.xml holding one boolean entry, the given flag keyed by the app version string.
     * An encoding failure skips the write without any log.
     */
    public void saveCheckFile(Context context0, boolean bl) {
        byte[] bytes;
        try {
            this.isCheckMode = bl;
            this.saveWriter.clear();
            String appVersion = String.valueOf(EnvironmentConfig.loadAppVersion(context0));
            this.saveWriter.openTag("chack");
            this.saveWriter.writeBoolean(this.isCheckMode, appVersion);
            this.saveWriter.closeTag("chack");
            bytes = this.saveWriter.toString().getBytes("UTF-8");
            SaveDataManager.writeFile(context0, bytes, "chack.xml");
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
        }
    }

    /**
     * Serializes the four settings under configRootKey in the layout that loadConfig reads back.
     * It returns true once the bytes are handed to writeFile, even though writeFile only logs its
     * own I/O errors.
     */
    public boolean saveConfig(Context context0) {
        this.saveWriter.clear();
        this.saveWriter.openTag(configRootKey);
        this.saveWriter.writeInt(this.messageVolume, "message");
        this.saveWriter.writeInt(this.bgmVolume, "bgm");
        this.saveWriter.writeInt(this.seVolume, "se");
        this.saveWriter.writeBoolean(this.scopeEnabled, "scope");
        this.saveWriter.closeTag(configRootKey);
        String configXml = this.saveWriter.toString();
        boolean bl = false;
        try {
            byte[] bytes = configXml.getBytes("UTF-8");
            SaveDataManager.writeFile(context0, bytes, configFileName);
            bl = true;
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
        }
        return bl;
    }

    /**
     * Builds userdata.xml as header, cards, materials and decks, in that order. The header bytes
     * are taken from saveWriter before the serialize calls, because each of them clears that
     * shared writer. The serialize calls also refresh the three hashes.
     */
    public void saveUserData(Context context0) {
        byte[] byArray = null;
        try {
            GlUtils.logInfo(TAG, "save start");
            this.saveWriter.clear();
            writeSaveHeader(this.saveWriter);
            byte[] header = this.saveWriter.toString().getBytes("UTF-8");
            GlUtils.logInfo(TAG, "save success");
            byte[] cards = this.serializeCards();
            byte[] materials = this.serializeMaterials();
            byte[] decks = this.serializeDecks();
            int size;
            // The total length is the sum of every section that is not null. For example, sections
            // of 120, 800, 60 and 90 bytes give a 1070-byte buffer.
            if (header != null) {
                size = header.length + 0;
            } else {
                size = 0;
            }
            if (cards != null) {
            	size = size + cards.length;
            }
            if (materials != null) {
            	size = size + materials.length;
            }
            // Sections are copied back to back at a running offset, with no separators between
            // them, so the file is a plain concatenation of the four tagged fragments.
            byArray = new byte[decks != null ? size + decks.length : size];
            int pos;
            if (header != null) {
            	System.arraycopy(header, 0, byArray, 0, header.length);
            	pos = header.length - 0;
            } else {
                pos = 0;
            }
            if (cards != null) {
            	 System.arraycopy(cards, 0, byArray, pos, cards.length);
                 pos += cards.length;
            }
            if (materials != null) {
            	 System.arraycopy(materials, 0, byArray, pos, materials.length);
                 pos += materials.length;
            }
            if (decks != null) {
                System.arraycopy(decks, 0, byArray, pos, decks.length);
                pos += decks.length;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            GlUtils.logInfo(TAG, "save err : " + e.getMessage());
        }
        SaveDataManager.writeFile(context0, byArray, "userdata.xml");
    }

    /**
     * Clamps to 0..MAX_VOLUME before storing and passes the result on to SoundManager. For
     * example, -5 becomes 0 and anything above MAX_VOLUME becomes MAX_VOLUME.
     */
    public void setBgmVolume(int n) {
        int n2 = APKExpansionFilesDownloaderActivitya.MAX_VOLUME;
        if (n < 0) {
            n = 0;
        }
        this.bgmVolume = n <= n2 ? n : n2;
        SoundManager.getInstance().setBgmVolume(this.bgmVolume);
    }

    /**
     * Uses the same values as the constructor: message 30, BGM 100, SE 100 and scope off. The
     * volumes still go through their setters, so they are clamped and pushed to SoundManager.
     */
    private void setDefaultSettings() {
        this.setMessageVolume(30);
        this.setBgmVolume(100);
        this.setSeVolume(100);
        this.setScopeEnabled(false);
    }

    /**
     * Zero is never stored. It removes the key instead, and getIntVariable reports a missing key
     * as 0. GameVariables keys still receive the typed value, and a script event fires for the key
     * either way.
     */
    public void setIntVariable(String key, int n) {
        if (n == 0) {
            this.removeVariable(key, String.valueOf(n));
        } else {
            this.setStringVariable(key, String.valueOf(n));
        }
        if (this.variableStore.hasKey(key)) {
            this.variableStore.setInt(key, n);
        }
        ScriptEventView.obtain().triggerEvent(key);
    }

    /**
     * Clamped like the other volumes, but not forwarded to SoundManager.
     */
    public void setMessageVolume(int n) {
        int n2 = APKExpansionFilesDownloaderActivitya.MAX_VOLUME;
        if (n < 0) {
            n = 0;
        }
        this.messageVolume = n <= n2 ? n : n2;
    }

    public void setScopeEnabled(boolean bl) {
        this.scopeEnabled = bl;
    }

    public void setSeVolume(int n) {
        int n2 = APKExpansionFilesDownloaderActivitya.MAX_VOLUME;
        if (n < 0) {
            n = 0;
        }
        this.seVolume = n <= n2 ? n : n2;
        SoundManager.getInstance().setSeVolume(this.seVolume);
    }

    /**
     * The central variable write. It checks the variable hash first, so an outside change is
     * detected before being overwritten. It then stores the value, notifies listeners, records the
     * device time when the key is ServerTime, mirrors the value into GameVariables, and
     * re-baselines the hash.
     */
    public void setStringVariable(String key, String value) {
        SaveDataManager.getInstance().checkHashes(2);
        if (this.variables != null && key != null) {
            this.variables.put(key, value);
        }
        if (this.listeners != null) {
            GlUtils.logInfo(TAG, "setVariableForKey k=" + key + " v=" + value);
            for (int n3 = 0; n3 < this.listeners.size(); n3++) {
                KeyValueSink l = (KeyValueSink) this.listeners.get(n3);
                if (l != null) {
                    l.onPair(key, value);
                }
            }
        }
        if (TextUtils.equals(key, "ServerTime")) {
            Calendar calendar = Calendar.getInstance();
            this.serverTimeSeconds = calendar.getTimeInMillis() / 1000L;
        }
        if (this.variableStore.hasKey(key)) {
            this.variableStore.setValue(key, value);
        }
        SaveDataManager.getInstance().updateHashes(2);
    }

    /**
     * Adds n, which may be negative, to the current value and then applies per-key caps. For
     * example, NormalTicket 4 plus 3 gives 7, which is capped to 5. A nonzero change to GameMoney
     * is also applied to GAGoldPoint through a recursive call, and GAGoldPoint has no cap of its
     * own here.
     */
    public void spendResource(String key, int n) {
        int n2 = APKExpansionFilesDownloaderActivitya.ITEM_CAP;
        int n3 = this.getIntVariable(key) + n;
        if (key.equals("NormalTicket") && n3 > 5) {
            n3 = 5;
        }
        if (key.equals("PremiumTicket") && n3 >= n2) {
            n3 = n2;
        }
        if (key.equals("ColosseumTicket") && n3 >= 5) {
            n3 = 5;
        }
        if (key.equals("GameMoney") && n3 >= 999999) {
            n3 = 999999;
        }
        if (key.equals("FriendPoint") && n3 > 999999) {
            n3 = 999999;
        }
        this.setIntVariable(key, n3);
        if (key.equals("GameMoney") && n != 0) {
            this.spendResource("GAGoldPoint", n);
        }
    }

    /**
     * Does nothing during the tutorial. When languageId is 2 it saves locally; otherwise any
     * earlier request is cancelled and a new save-data request is started, with this object
     * receiving its callbacks.
     */
    public void startBattleRequest(int n, ValueHolder valueHolder) {
        if (!ScriptEventView.obtain().tutorialFlag) {
            if (EnvironmentConfig.languageId == 2) {
                this.saveUserData(RootViewController.getAppContext());
            } else {
                this.cancelRequest();
                GameConnection gc = new GameConnection();
                this.pendingRequest = gc.requestSaveData(n, valueHolder.value);
                this.pendingRequest.listener = this;
                this.pendingRequest.retryOrSave();
            }
        }
    }

    /**
     * Same flow as startBattleRequest, but it starts the simpler save request, which takes only n.
     */
    public void startShopRequest(int n) {
        if (!ScriptEventView.obtain().tutorialFlag) {
            if (EnvironmentConfig.languageId == 2) {
                this.saveUserData(RootViewController.getAppContext());
            } else {
                this.cancelRequest();
                GameConnection gc = new GameConnection();
                this.pendingRequest = gc.requestSaveSimple(n);
                this.pendingRequest.listener = this;
                this.pendingRequest.retryOrSave();
            }
        }
    }

    /**
     * Like addCard, this bypasses the hash refresh and leaves deck references untouched.
     */
    public void removeCard(Card c) {
        this.cards.remove(c);
    }

    @Override
    public void onSelected(GameConnection gc) {
        this.pendingRequest = null;
    }

    @Override
    public void onCancelled(GameConnection gc) {
        this.pendingRequest = null;
    }

    public void removeListener(KeyValueSink l) {
        this.listeners.remove(l);
    }

    /**
     * A level of 0 or below returns null. Otherwise it returns the level.csv row at index n, as
     * loaded by CsvLoader.
     */
    private static String[] getLevelData(int n) {
        String[] result = null;
        if (n > 0) {
            result = (String[]) CsvLoader.loadCsv("level.csv").get(n);
        }
        return result;
    }

    /**
     * Scales a double in [0, 1) by 65536 and floors it, giving an int from 0 to 65535.
     */
    public int nextRandomInt() {
        double d = this.random.nextDouble();
        double d2 = d * 65536.0;
        double d3 = Math.floor(d2);
        return (int) d3;
    }

    /**
     * Seeds the shared Random from the decoded CorpsName hash modulo 65536, multiplied by n and by
     * BattleCount, so the same name, n and battle count always give the same value. The hash can
     * be negative, so the remainder lies between -65535 and 65535. A BattleCount or n of 0 gives
     * seed 0.
     */
    public int nextSeededRandom(int n) {
        int n2 = 65536;
        int level;
        String name;
        int result;
        String name_base64 = getInstance().getVariable("CorpsName");
        byte[] base64_decoded = Base64.decode(name_base64, 0);
        name = new String(base64_decoded);
        result = name.hashCode();
        int name_result = result;
        result = name_result % n2;
        name_result = result * n;
        result = getInstance().getIntVariable("BattleCount");
        level = name_result * result;
        this.random.setSeed(level);
        return this.nextRandomInt();
    }
    
    /**
     * Estimates the current server time as the stored ServerTime plus the seconds elapsed since it
     * was set. For example, "1000" set 30 seconds ago gives 1030. With no stored value the base is
     * 0.
     */
    public double getServerTime() {
        String variable = this.getVariable("ServerTime");
        double d;
        if (variable != null) {
            String string = this.getVariable("ServerTime");
            d = Double.parseDouble(string);
        } else {
            d = 0.0;
        }
        Calendar calendar = Calendar.getInstance();
        long scaledTime = calendar.getTimeInMillis() / 1000L - this.serverTimeSeconds;
        return d + scaledTime;
    }
    
    /**
     * GameVariables keys are read from that store. Other keys are parsed from the map, and a
     * missing key or missing map gives 0.
     */
    public int getIntVariable(String key) {
        int n;
        if (this.variableStore.hasKey(key)) {
            n = this.variableStore.getInt(key);
        } else {
            if (this.variables != null) {
                String variable = (String) this.variables.get(key);
                if (variable != null) {
                    return Integer.parseInt(variable);
                }
            }
            n = 0;
        }
        return n;
    }

    public String getVariable(String key) {
        if (this.variableStore.hasKey(key)) {
            return this.variableStore.getString(key);
        }
        return this.variables != null ? (String) this.variables.get(key) : null;
    }

    /**
     * Reads the raw map only, bypassing GameVariables, and returns "0" for a missing key.
     */
    private String getVariableOrDefault(String key) {
        return variables.get(key) == null ? "0" : (String) variables.get(key);
    }

    /**
     * Uses the same bit flags as checkHashes, but only re-serializes to store fresh hashes without
     * comparing, which accepts the current data as the baseline.
     */
    public void updateHashes(int n) {
        if ( (n & 1) != 0 || n == 0) {
            this.serializeCards();
        }
        if ( (n & 2) != 0 || n == 0) {
            this.serializeVariables();
        }
        if ( (n & 4) != 0 || n == 0) {
            this.serializeMaterials();
        }
    }

    public int getHashErrorCount() {
        return this.hashErrorCount;
    }

    public void resetHashErrorCount() {
        this.hashErrorCount = 0;
    }

    /**
     * Keeps the first card of each non-empty linkKey and drops later cards with the same key.
     * Cards whose linkKey is null or empty are always kept. For example, keys A, A, B and "" give
     * three cards.
     */
    public ArrayList getUnlinkedCards() {
        ArrayList linkedCards = new ArrayList();
        Iterator iterator = this.cards.iterator();        
        while (iterator.hasNext()) {
            Card card = (Card) iterator.next();
            int n2 = 0;
            for (Card newCard : (ArrayList<Card>) linkedCards) {
                if (newCard.linkKey != null && newCard.linkKey.length() != 0 && newCard.linkKey.equals(card.linkKey)) {
                    n2 = 1;
                }
            }
            if (n2 == 0) {
                linkedCards.add(card);
            }
        }
        return linkedCards;
    }

    /**
     * Uses the same grouping as getUnlinkedCards, but removes the later duplicates from the card
     * list itself and returns them, so calling it changes the saved cards.
     */
    private ArrayList takeUnassignedCards() {
        ArrayList linkedCards = new ArrayList();
        ArrayList unassignedCards = new ArrayList();

        for (Card card : (ArrayList<Card>) this.cards) {
            Iterator linkedCardsIterator = linkedCards.iterator();
            boolean bl = false;
            while (linkedCardsIterator.hasNext()) {
            	Card card2 = (Card) linkedCardsIterator.next();
                if (card2.linkKey != null && card2.linkKey.length() != 0 && TextUtils.equals(card2.linkKey, card.linkKey)) {
                    bl = true;
                }
            }
            if (!bl) {
                linkedCards.add(card);
            } else {
                unassignedCards.add(card);
            }
        }
        
        Iterator unassignedIterator = unassignedCards.iterator();
        while (unassignedIterator.hasNext()) {
            Card card = (Card) unassignedIterator.next();
            this.cards.remove(card);
        }
        return unassignedCards;
    }

    /**
     * Writes only a fixed set of variables. The languageId 2 set also includes money, friend
     * points, tickets and potions, while the other set stops at TutorialFlag. The version is
     * always written as 4, and any pending hash error letters are written once and then cleared.
     */
    public void writeSaveHeader(TaggedDataCodec dataCodec) {
        HashMap map = new HashMap();
        
        if (EnvironmentConfig.languageId == 2) {
            String[] strings = new String[APKExpansionFilesDownloaderActivitya.FULL_KEY_COUNT];
            strings[0] = "CorpsName";
            strings[1] = "CorpsImage";
            strings[2] = "PlayerLevel";
            strings[3] = "FriendMax";
            strings[4] = "AreaMap";
            strings[5] = "MainQuest";
            strings[6] = "HuntCount";
            strings[7] = "CombineCount";
            strings[APKExpansionFilesDownloaderActivitya.INDEX_QUEST_COUNT] = "QuestCount";
            strings[APKExpansionFilesDownloaderActivitya.INDEX_TUTORIAL_FLAG] = "TutorialFlag";
            strings[APKExpansionFilesDownloaderActivitya.BASE_KEY_COUNT] = "GameMoney";
            strings[APKExpansionFilesDownloaderActivitya.INDEX_FRIEND_POINT] = "FriendPoint";
            strings[APKExpansionFilesDownloaderActivitya.INDEX_BATTLE_TICKET] = "BattleTicket";
            strings[APKExpansionFilesDownloaderActivitya.INDEX_NORMAL_TICKET] = "NormalTicket";
            strings[APKExpansionFilesDownloaderActivitya.INDEX_PREMIUM_TICKET] = "PremiumTicket";
            strings[APKExpansionFilesDownloaderActivitya.INDEX_COLOSSEUM_TICKET] = "ColosseumTicket";
            strings[APKExpansionFilesDownloaderActivitya.INDEX_BATTLE_POTION] = "BattlePotion";

            // Keys missing from the map are left out of the header and are not written as empty
            // entries.
            for (int i = 0; i < strings.length; i++) {
                Object variable = this.variables.get(strings[i]);
                if (variable != null) {
                    map.put(strings[i], variable);
                }
            }
        }  
        else {
        	final String str[] = new String[APKExpansionFilesDownloaderActivitya.BASE_KEY_COUNT];
        	str[0] = "CorpsName";
        	str[1] = "CorpsImage";
            str[2] = "PlayerLevel";
            str[3] = "FriendMax";
            str[4] = "AreaMap";
            str[5] = "MainQuest";
            str[6] = "HuntCount";
            str[7] = "CombineCount";
            str[APKExpansionFilesDownloaderActivitya.INDEX_QUEST_COUNT] = "QuestCount";
            str[APKExpansionFilesDownloaderActivitya.INDEX_TUTORIAL_FLAG] = "TutorialFlag";

            for (int i = 0; i < str.length; i++) {
            	Object variable = this.variables.get(str[i]);
                if (variable != null) {
                    map.put(str[i], variable);
                }
            }         	
        } 
        
        if (map != null) {
            dataCodec.writeMap(map, "variable");
        }

        dataCodec.writeInt(4, "version");
        if (this.hashErrorLog.length() != 0) {
            dataCodec.writeString(this.hashErrorLog.toString(), "HashError");
            this.hashErrorLog.delete(0, this.hashErrorLog.length());
            GlUtils.logInfo("checkSaveDataHash", "--flagclear--");
        }
    }

    /**
     * Writes the deduplicated card list and stores its SHA-1 as cardHash, so cards sharing a
     * linkKey count only once in both the file and the hash.
     */
    public byte[] serializeCards() {
        byte[] byArray = null;
        try {
            this.saveWriter.clear();
            this.saveWriter.openTag("cardArray");
            Iterator iterator = this.getUnlinkedCards().iterator();
            
            while (iterator.hasNext()) {
            	Card card = (Card) iterator.next();
                this.saveWriter.writeCard(card);
            }

            this.saveWriter.closeTag("cardArray");
            GlUtils.logInfo(TAG, "CARD : " + this.saveWriter.toString());
            byArray = this.saveWriter.toString().getBytes("UTF-8");
            this.cardHash = GlUtils.sha1Hex(byArray);
            return byArray;
        }
        catch (UnsupportedEncodingException unsupportedEncodingException) {}
        return byArray;
    }

    /**
     * Writes each deck's cards as positions in the card list, found by object identity. A deck
     * card that is not in that list is left out, and an empty deck still gets an empty indexArray,
     * so there are always three deck entries.
     */
    public byte[] serializeDecks() {
        byte[] byArray;
        try {
            this.saveWriter.clear();
            this.saveWriter.openTag("deckArray");
            for (int idx_deck = 0; idx_deck < decks.length; idx_deck++) {
            	ArrayList deck = this.decks[idx_deck];
            	
            	this.saveWriter.openTag("A");
            	this.saveWriter.openTag("indexArray");
            	
            	for (Card card : (ArrayList<Card>) deck) {
                	for (int idx_card = 0; idx_card < this.cards.size(); idx_card++) {
                        if (card == this.cards.get(idx_card)) {
                            this.saveWriter.openTag("A");
                            this.saveWriter.writeInt(idx_card, "index");
                            this.saveWriter.closeTag("A");
                            break;
                        }
                    }
                }
        	 	this.saveWriter.closeTag("indexArray");
        	 	this.saveWriter.closeTag("A");
            }

            this.saveWriter.closeTag("deckArray");
            return this.saveWriter.toString().getBytes("UTF-8");
        }  
        catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            byArray = null;
        }            
        return byArray;
    }

    /**
     * Removes cards that share a linkKey before writing. When any were removed it returns null,
     * yet they stay removed from the list; otherwise it writes the full list. It does not update
     * cardHash.
     */
    public byte[] serializeAllCards() {
        byte[] byArray = null;
        GlUtils.logTrace(TAG);
        if (this.takeUnassignedCards().size() == 0) {
            this.saveWriter.clear();
            this.saveWriter.openTag("cardArray");
            Iterator iterator = this.cards.iterator();
            while (iterator.hasNext()) {
            	Card card = (Card) iterator.next();
                this.saveWriter.writeCard(card);
            }
            this.saveWriter.closeTag("cardArray");
            try {
            	GlUtils.logTrace(TAG);
                byArray = this.saveWriter.toString().getBytes("UTF-8");
            }
            catch (UnsupportedEncodingException unsupportedEncodingException) {}
        }
        return byArray;
    }
     
    /**
     * Writes CorpsImage and only the first deck's cards, grouped inside one "A" element of
     * cardArray, into the codec the caller supplies.
     */
    public void writeCardData(TaggedDataCodec codec) {
        codec.writeInt(this.getIntVariable("CorpsImage"), "corpsImage");
        
        ArrayList deckList = new ArrayList();
        deckList.add(this.decks[0]);        
        codec.openTag("cardArray");
        
        Iterator iterator2 = deckList.iterator();
    	while(iterator2.hasNext())    	
    	{
    		ArrayList deck = (ArrayList)iterator2.next();

    		codec.openTag("A");
    		
    		Iterator cardIterator = deck.iterator();
    		while(cardIterator.hasNext())
    		{
    			Card card = (Card)cardIterator.next();
    			codec.writeCard(card);
    		}
    		
    		codec.closeTag("A");    		
    	}
    	codec.closeTag("cardArray");  
    }

    /**
     * Adds n experience. Reaching the threshold from applyLevelData raises the level by one and
     * carries the surplus over, and BattleTicket is then set to 50. For example, a threshold of
     * 100, 90 experience and n of 30 give level plus one with 20 left. At most one level is gained
     * per call, and a threshold of 0 or less does nothing.
     */
    public boolean tryLevelUp(int n) {
        boolean bl = false;
        int value = this.variableStore.getBattleTime();
        if (value > 0) {
            int value2 = this.getIntVariable("PlayerLevel");
            int value3 = this.getIntVariable("PlayerExp");
            int n3 = value3 += n;
            if (n3 >= value) {
                value2 += 1;
                this.levelUpInProgress = true;
                this.setIntVariable("PlayerExp", n3 - value);
                this.setIntVariable("PlayerLevel", value2);
                this.applyLevelData();
                this.setIntVariable("BattleTicket", 50);
                this.levelUpInProgress = false;
                bl = true;
            } else {
                this.setIntVariable("PlayerExp", n3);
            }
        }
        return bl;
    }

    /**
     * Returns the experience threshold for the current level, the same value that tryLevelUp
     * compares against.
     */
    public int getExpBalance() {
        int result = this.variableStore.getBattleTime();
        return result;
    }

    /**
     * Serializes a clone so the live map keeps these keys. The resulting hash becomes
     * variableHash, which checkHashes compares against.
     */
    public byte[] serializeVariables() {
        byte[] byArray = null;
        try {
            // keys left out of the hashed snapshot
            HashMap copy = (HashMap) this.variables.clone();
            copy.remove("helpVersion");
            copy.remove("MessageNumber");
            copy.remove("FriendNumber");
            copy.remove("TradeNumber");
            copy.remove("GiftNumber");
            copy.remove("MessageTicket");
            copy.remove("FriendTicket");
            copy.remove("TradeTicket");
            copy.remove("GiftTicket");
            copy.remove("FBattleTicket");
            copy.remove("FreeHunt");
            copy.remove("GameCoin");
            copy.remove("ServerTime");
            copy.remove("GameTime");
            copy.remove("FriendPoint");
            copy.remove("SelectSymbol");
            // This uses the shared writer as well, so a check or hash update run mid-save discards
            // whatever the writer held.
            this.saveWriter.clear();
            this.saveWriter.writeMap(copy, "variable");
            byArray = this.saveWriter.toString().getBytes("UTF-8");
            this.variableHash = GlUtils.sha1Hex(byArray);
        } 
        catch (UnsupportedEncodingException unsupportedEncodingException) {
        }
        return byArray;
    }

    /**
     * Writes every material in list order and stores the SHA-1 as materialHash; no deduplication
     * is applied.
     */
    public byte[] serializeMaterials() {
        byte[] byArray = null;
        try {
            this.saveWriter.clear();
            this.saveWriter.openTag("materialArray");
            Iterator iterator = this.materials.iterator();
            while (iterator.hasNext()) {
            	Material material = (Material) iterator.next();
                this.saveWriter.writeMaterial(material);
            }
            
            this.saveWriter.closeTag("materialArray");
            GlUtils.logInfo(TAG, "MATERIAL : " + this.saveWriter.toString());
            byArray = this.saveWriter.toString().getBytes("UTF-8");
            this.materialHash = GlUtils.sha1Hex(byArray);
            return byArray;
        }  
        catch (UnsupportedEncodingException unsupportedEncodingException) {
            unsupportedEncodingException.printStackTrace();
        }
        return byArray;
    }

}
