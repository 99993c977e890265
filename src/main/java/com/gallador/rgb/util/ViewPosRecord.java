/*
 * Stores four edge positions twice, once as current values and once as backups. The four-argument
 * constructor starts both sets equal, so the backup keeps the starting position while setCurrent
 * moves the current one. Edges are addressed either by the lowercase names "left", "top", "right"
 * and "bottom", or by four-element arrays in the order left, top, right, bottom.
 */
package com.gallador.rgb.util;

/**
 * 参数说明：记录左上右下的当前值和备份值
 */

public class ViewPosRecord {

    private int left_current;
    private int top_current;
    private int right_current;
    private int bottom_current;

    /**
     * Changed only by the constructor and setBackup, never by setCurrent.
     */
    private int left_backup;
    private int top_backup;
    private int right_backup;
    private int bottom_backup;


    /**
     * All eight fields stay 0.
     */
    public ViewPosRecord() {


    }

    public ViewPosRecord(int left, int top, int right, int bottom) {
        left_current = left;
        top_current = top;
        right_current = right;
        bottom_current = bottom;


        left_backup = left;
        top_backup = top;
        right_backup = right;
        bottom_backup = bottom;

    }

    /**
     * 参数说明：
     *
     * @param side :
     *             <br>"left":左侧
     *             <br>"right":右侧
     *             <br>"top":顶部
     *             <br>"bottom":底部
     */
    public int getCurrent(String side) {

        // Names match case-sensitively; any other name returns 0, and a null side throws
        // NullPointerException.
        if (side.equals("left")) {
            return left_current;
        } else if (side.equals("top")) {
            return top_current;
        } else if (side.equals("right")) {
            return right_current;
        } else if (side.equals("bottom")) {
            return bottom_current;
        } else {
            return 0;
        }

    }

    /**
     * 返回Left,Top,Right,Bottom,的当前值 依次排列：left,top,right,bottom
     */
    public int[] getCurrent() {
        // A new array on each call, so writing into it does not change this record.
        int[] pos = {left_current, top_current, right_current, bottom_current};
        return pos;

    }

    /**
     * An unknown side name changes nothing.
     */
    public void setCurrent(String side, int pos) {

        if (side.equals("left")) {
            left_current = pos;
        } else if (side.equals("right")) {
            right_current = pos;
        } else if (side.equals("top")) {
            top_current = pos;
        } else if (side.equals("bottom")) {
            bottom_current = pos;
        }

    }

    /**
     * 依次排列：left,top,right,bottom
     */
    public void setCurrent(int[] pos) {

        // Arrays shorter than four are ignored entirely; elements after index 3 are unused.
        if (pos.length >= 4) {
            left_current = pos[0];
            top_current = pos[1];
            right_current = pos[2];
            bottom_current = pos[3];
        }

    }


    /**
     * Same name matching as setCurrent, but only the backup set changes.
     */
    public void setBackup(String side, int pos) {

        if (side.equals("left")) {
            left_backup = pos;
        } else if (side.equals("right")) {
            right_backup = pos;
        } else if (side.equals("top")) {
            top_backup = pos;
        } else if (side.equals("bottom")) {
            bottom_backup = pos;
        }

    }

    /**
     * 依次排列：left,top,right,bottom
     */
    public void setBackup(int[] pos) {
        // Same length rule as setCurrent(int[]).
        if (pos.length >= 4) {
            left_backup = pos[0];
            top_backup = pos[1];
            right_backup = pos[2];
            bottom_backup = pos[3];

        }
    }


    /**
     * 参数说明:
     *
     * @param side :
     *             <br>"left":左侧
     *             <br>"right":右侧
     *             <br>"top":顶部
     *             <br>"bottom":底部
     */
    public int getBackup(String side) {

        // Same lookup as getCurrent(String); an unknown name returns 0.
        if (side.equals("left")) {
            return left_backup;
        } else if (side.equals("right")) {
            return right_backup;
        } else if (side.equals("top")) {
            return top_backup;
        } else if (side.equals("bottom")) {
            return bottom_backup;
        } else {
            return 0;
        }

    }

    /**
     * 返回Left,Top,Right,Bottom,的备份值，依次排列：left,top,right,bottom
     */
    public int[] getBackup() {

        // A fresh array, as in getCurrent().
        int[] pos = {left_backup, top_backup, right_backup, bottom_backup};

        return pos;
    }


}
