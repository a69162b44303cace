/*
 * Describes one material item. The constructor fills it from the material.csv row whose key is the
 * id, and instances travel through TaggedDataCodec as "id" and "num" tags that createFromMap reads
 * back. The category decides the kind: 7 is special and teaches an ability, and 1 to 6 are
 * consumable. The static helpers work on the save data's material list, merging counts under
 * MAX_MATERIAL_COUNT and checking whether a batch would fit under it.
 */
package com.valvirio.battle;

import android.graphics.Rect;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.commu.friend.MaterialView;
import com.valvirio.config.dialog.CsvLoader;
import com.valvirio.config.dialog.TutorialLayout;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.fentevan.payment.RootViewController;

public class Material {

public Material()
{
}

public float red;
public float green;
public float blue;
public String name;
public String description;
public boolean enabled;
public int count;
public int sellPrice;
public int category;
public int id;

/**
 * Looks up the row by its key string and releases the loaded CSV once the row is read. A row needs
 * at least nine columns; otherwise every field keeps its default, so id stays 0 and name null.
 * Colour columns run from 0 to 255 and are scaled to 0 to 1, so 51 becomes 0.2. enabled is set
 * only when the ninth column is exactly "1".
 */
public Material(String s)
{
    HashMap hashmap = getMaterialTable();
    String as[] = null;
    if (hashmap != null) {
        as = (String[])hashmap.get(s);
        CsvLoader.releaseFile("material.csv");
    }
    if (as != null && as.length > 8) {
        id = Integer.parseInt(as[0]);
        count = 0;
        name = as[1];
        description = as[2];
        category = Integer.parseInt(as[3]);
        sellPrice = Integer.parseInt(as[4]);
        red = Float.parseFloat(as[5]) / 255F;
        green = Float.parseFloat(as[6]) / 255F;
        blue = Float.parseFloat(as[7]) / 255F;
        String s1 = as[8];
        enabled = s1.equals("1");
    }
}

public static Material createWithCount(int i, int j)
{
    Material material = new Material(String.valueOf(i));
    if (material != null)
        material.count = j;
    return material;
}

/**
 * Expects string values under "id" and "num", as TaggedDataCodec.parse produces them; a missing
 * entry makes parseInt throw NumberFormatException.
 */
public static Material createFromMap(HashMap hashmap)
{
    int i = Integer.parseInt((String)hashmap.get("id"));
    int j = Integer.parseInt((String)hashmap.get("num"));
    return createWithCount(i, j);
}

public void writeTo(TaggedDataCodec taggeddatacodec)
{
    taggeddatacodec.writeInt(id, "id");
    taggeddatacodec.writeInt(count, "num");
}

/**
 * For a special material, sellPrice is passed to loadById as the ability id it teaches.
 */
public Ability createEffect()
{
    Ability ability;
    if (isSpecial()) {
        ability = (new Ability()).loadById(sellPrice);
    }
    else {
        ability = null;
    }
    return ability;
}

public boolean isSpecial()
{
    boolean flag;
    if (category == 7) {
        flag = true;
    }
    else {
        flag = false;
    }
    return flag;
}

public boolean isConsumable()
{
    boolean flag;
    switch (category)
    {
        case 1 :
        case 2 :
        case 3 :
        case 4 :
        case 5 :
        case 6 :
        {
            flag = true;
            break;
        }
        default :
        {
            flag = false;
            break;
        }
    }
    return flag;
}

public MaterialEffectView createView(Rect rect)
{
    MaterialEffectView materialeffectview = new MaterialEffectView(rect);
    materialeffectview.setColor(red, green, blue);
    return materialeffectview;
}


public static HashMap getMaterialTable()
{
    return CsvLoader.loadCsvAsMap("material.csv");
}

public MaterialView createPanel(Rect rect)
{
    TutorialLayout tutoriallayout = new TutorialLayout("i_input_material.csv");
    MaterialView materialview = new MaterialView(RootViewController.getAppContext(), rect);
    materialview.applyTint(red, green, blue);
    tutoriallayout.release();
    return materialview;
}

/**
 * Merges into the first saved entry with the same id, adding the counts and clamping the total to
 * the cap; the passed object is then not stored. An id not yet present is appended as the passed
 * object itself. A null save list leaves everything unchanged.
 */
public static void addMaterial(Material material)
{
    int i = APKExpansionFilesDownloaderActivitya.MAX_MATERIAL_COUNT;
    ArrayList arraylist = SaveDataManager.getInstance().materials;
    if (arraylist != null) {
        int j = 0;
        while (j < arraylist.size())
        {
            Material material1 = (Material)arraylist.get(j);
            if (material1 != null && material1.id == material.id)
            {
                material1.count = material1.count + material.count;
                if (material1.count >= i)
                    material1.count = i;
                return;
            }
            j++;
        }
        arraylist.add(material);
    }
}

/**
 * Returns whether adding every listed material keeps each saved id within the cap. A null or empty
 * list, or a missing save list, gives true without any check.
 */
public static boolean canAfford(ArrayList arraylist)
{
    boolean flag = false;
    if (arraylist == null)
    {
        flag = true;
    }
    else if (arraylist.size() == 0)
    {
        flag = true;
    }
    else
    {
        ArrayList arraylist1 = SaveDataManager.getInstance().materials;
        ArrayList arraylist2 = new ArrayList();
        if (arraylist1 != null)
        {
            for (int i = 0; i < arraylist1.size(); i++)
            {
                Material material = (Material)arraylist1.get(i);
                if (material != null)
                    arraylist2.add(material);
            }

            SaveDataManager.getInstance().checkHashes(4);
            // Each requested material is appended to the working copy after its check, so a later
            // request for an id absent from the save data is checked against the first earlier
            // request with that id.
            for (int j = 0; j < arraylist.size(); j++)
            {
                Material material1 = (Material)arraylist.get(j);
                int k = 0;
                while (k < arraylist2.size())
                {
                    Material material2 = (Material)arraylist2.get(k);
                    if (material2 == null || material2.id != material1.id)
                    {
                        k++;
                        continue;
                    }
                    // Only the first matching entry is compared, and a sum equal to the cap still
                    // passes.
                    if (material2.count + material1.count > APKExpansionFilesDownloaderActivitya.MAX_MATERIAL_COUNT)
                        return flag;
                    break;
                }
                arraylist2.add(material1);
            }
            SaveDataManager.getInstance().updateHashes(4);
        }
        flag = true;
    }
    return flag;
}

}
