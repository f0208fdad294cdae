/*
 * Converts between scene filter names and scene-type bit flags, and maps names to drawable and
 * string resource IDs. getTypeByFilterList adds up the flags of several names into a mask, and
 * getSceneFilter decodes a mask back into the names whose bits are set. The two resource methods
 * pick an icon and a label per name, with a default for unmatched names.
 */
package com.lenovo.livestorage.utils;

import com.lenovo.livestorage.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PictureUtils {

    public static final String SCENE_FILTER_ALL = "";
    public static final String SCENE_FILTER_PEOPLE = "People";
    public static final String SCENE_FILTER_CHILDREN = "Children";
    public static final String SCENE_FILTER_PEOPLES = "Peoples";
    public static final String SCENE_FILTER_SEASIDE = "Waterfront";
    public static final String SCENE_FILTER_MOUNTAINS = "Mountain";
    public static final String SCENE_FILTER_CITYNIGHT = "CityNight";
    public static final String SCENE_FILTER_DELICACY = "Food";
    public static final String SCENE_FILTER_PLANT= "Plant";
    public static final String SCENE_FILTER_CAR= "Car";
    public static final String SCENE_FILTER_PET= "Pet";
    public static final String SCENE_FILTER_WEDDING= "Wedding";

    
    /**
     * -1 has every bit set, so check(-1, flag) is true for any flag; getSceneFilter therefore
     * tests for -1 first.
     */
    public static final int SCENE_TYPE_ALL = -1;
    public static final int SCENE_TYPE_PEOPLE = 1<<0;
    public static final int SCENE_TYPE_CHILDREN = 1<<1;
    public static final int SCENE_TYPE_TOGETHER = 1<<2;
    public static final int SCENE_TYPE_SEASIDE = 1<<4;
    public static final int SCENE_TYPE_MOUNTAIN = 1<<5;
    /**
     * The flags are not declared in bit order (CITYNIGHT is bit 3, SEASIDE 4, MOUNTAIN 5), but the
     * eleven flags occupy distinct bits 0 to 10.
     */
    public static final int SCENE_TYPE_CITYNIGHT= 1<<3;
    public static final int SCENE_TYPE_FOOD= 1<<6;
    public static final int SCENE_TYPE_PLANT= 1<<7;
    public static final int SCENE_TYPE_CAR= 1<<8;
    public static final int SCENE_TYPE_PET= 1<<9;
    public static final int SCENE_TYPE_WEDDING= 1<<10;

    

    /**
     * Matching is exact and case-sensitive; any unmatched name returns -1, the same value as
     * "all". A null filter throws NullPointerException.
     */
    public static  int getTypeByFilter(String filter){
        if(filter.equals(SCENE_FILTER_PEOPLE))
            return SCENE_TYPE_PEOPLE;
        else if(filter.equals(SCENE_FILTER_CHILDREN))
            return SCENE_TYPE_CHILDREN;
        else if(filter.equals(SCENE_FILTER_PEOPLES))
            return SCENE_TYPE_TOGETHER;
        else if(filter.equals(SCENE_FILTER_CITYNIGHT))
            return SCENE_TYPE_CITYNIGHT;
        else if(filter.equals(SCENE_FILTER_SEASIDE))
            return SCENE_TYPE_SEASIDE;
        else if(filter.equals(SCENE_FILTER_MOUNTAINS))
            return SCENE_TYPE_MOUNTAIN;
        else if(filter.equals(SCENE_FILTER_DELICACY))
            return SCENE_TYPE_FOOD;
        else if(filter.equals(SCENE_FILTER_PET))
            return SCENE_TYPE_PET;
        else if(filter.equals(SCENE_FILTER_PLANT))
            return SCENE_TYPE_PLANT;
        else if(filter.equals(SCENE_FILTER_CAR))
            return SCENE_TYPE_CAR;
        else if(filter.equals(SCENE_FILTER_WEDDING))
            return SCENE_TYPE_WEDDING;


        return SCENE_TYPE_ALL;
    }

    /**
     * A null or empty list gives 0 (no scenes), which differs from the -1 returned for a single
     * all-name.
     */
    public static  int getTypeByFilterList(List<String> fList){
        if(fList == null || fList.size()==0)
            return 0;
        if(fList.size()==1 && fList.get(0).equals(SCENE_FILTER_ALL))
            return SCENE_TYPE_ALL;
        int result = 0;
        // Flags are added, not OR'ed. ["People","Food"] gives 1+64=65. ["People","People"] gives
        // 2, which is the Children bit. ["People","Xyz"] gives 1 + (-1) = 0.
        for(String f : fList)
            result += getTypeByFilter(f);
        return result;
    }

    /**
     * Arrays.asList throws NullPointerException on a null array, so this overload does not return
     * 0 for null.
     */
    public static int getTypeByFilterList(String[] fArr) {
        return getTypeByFilterList(Arrays.asList(fArr));
    }

    /**
     * 65 decodes to ["People","Food"]. Names come out in the order of the checks, not in bit
     * order. Both -1 and 0 yield an empty list.
     */
    public static List<String> getSceneFilter(int criteria){
        List<String> filterList = new ArrayList<String>();
        if(criteria != SCENE_TYPE_ALL){
            if (check(criteria,SCENE_TYPE_PEOPLE))
                filterList.add(SCENE_FILTER_PEOPLE);
            if (check(criteria,SCENE_TYPE_CHILDREN))
                filterList.add(SCENE_FILTER_CHILDREN);
            if (check(criteria,SCENE_TYPE_TOGETHER))
                filterList.add(SCENE_FILTER_PEOPLES);
            if (check(criteria,SCENE_TYPE_SEASIDE))
                filterList.add(SCENE_FILTER_SEASIDE);
            if (check(criteria,SCENE_TYPE_MOUNTAIN))
                filterList.add(SCENE_FILTER_MOUNTAINS);
            if (check(criteria,SCENE_TYPE_CITYNIGHT))
                filterList.add(SCENE_FILTER_CITYNIGHT);
            if (check(criteria,SCENE_TYPE_FOOD))
                filterList.add(SCENE_FILTER_DELICACY);
            if (check(criteria,SCENE_TYPE_PLANT))
                filterList.add(SCENE_FILTER_PLANT);
            if (check(criteria,SCENE_TYPE_CAR))
                filterList.add(SCENE_FILTER_CAR);
            if (check(criteria,SCENE_TYPE_PET))
                filterList.add(SCENE_FILTER_PET);
            if (check(criteria,SCENE_TYPE_WEDDING))
                filterList.add(SCENE_FILTER_WEDDING);

        }
        return filterList;
    }

    /**
     * True when every bit of comp is set in code. With code 65, comp 64 gives 65|64 = 65, which is
     * true; comp 2 gives 67, which is false.
     */
    private static boolean check(int code, int comp){
        return (code | comp) == code;
    }

    /**
     * Unmatched names fall back to the "all" icon; a null type throws NullPointerException.
     */
    public static int getBackgroundReId(String type) {
        int result = R.drawable.icon_pic_all_s;
        if (type.equals(SCENE_FILTER_CHILDREN)) {
            result = R.drawable.icon_pic_child_s;
        } else if (type.equals(SCENE_FILTER_CITYNIGHT)) {
            result = R.drawable.icon_pic_citynight_s;
        } else if (type.equals(SCENE_FILTER_DELICACY)) {
            result = R.drawable.icon_pic_food_s;
        } else if (type.equals(SCENE_FILTER_MOUNTAINS)) {
            result = R.drawable.icon_pic_mountain_s;
        } else if (type.equals(SCENE_FILTER_PEOPLE)) {
            result = R.drawable.icon_pic_people_s;
        } else if (type.equals(SCENE_FILTER_PEOPLES)) {
            result = R.drawable.icon_pic_group_s;
        } else if (type.equals(SCENE_FILTER_SEASIDE)) {
            result = R.drawable.icon_pic_seashore_s;
        } else if (type.equals(SCENE_FILTER_CAR)) {
            result = R.drawable.icon_pic_car_s;
        }  else if (type.equals(SCENE_FILTER_PET)) {
            result = R.drawable.icon_pic_pet_s;
        } else if (type.equals(SCENE_FILTER_PLANT)) {
            result = R.drawable.icon_pic_plant_s;
        } else if (type.equals(SCENE_FILTER_WEDDING)) {
            result = R.drawable.icon_pic_wedding_s;
        }
        return result;
    }

    /**
     * Same matching as getBackgroundReId; unmatched names get the "all" label.
     */
    public static int getStringResourceID(String type){
        int result = R.string.scene_filter_all;
        if (type.equals(SCENE_FILTER_CHILDREN)) {
            result = R.string.scene_filter_child;
        } else if (type.equals(SCENE_FILTER_CITYNIGHT)) {
            result = R.string.scene_filter_citynight;
        } else if (type.equals(SCENE_FILTER_DELICACY)) {
            result = R.string.scene_filter_food;
        } else if (type.equals(SCENE_FILTER_MOUNTAINS)) {
            result = R.string.scene_filter_mount;
        } else if (type.equals(SCENE_FILTER_PEOPLE)) {
            result = R.string.scene_filter_people;
        } else if (type.equals(SCENE_FILTER_PEOPLES)) {
            result = R.string.scene_filter_together;
        } else if (type.equals(SCENE_FILTER_SEASIDE)) {
            result = R.string.scene_filter_sea;
        }else if (type.equals(SCENE_FILTER_CAR)) {
            result = R.string.scene_filter_car;
        } else if (type.equals(SCENE_FILTER_PET)) {
            result = R.string.scene_filter_pet;
        } else if (type.equals(SCENE_FILTER_PLANT)) {
            result = R.string.scene_filter_plant;
        } else if (type.equals(SCENE_FILTER_WEDDING)) {
            result = R.string.scene_filter_wedding;
        }
        return result;
    }


}
