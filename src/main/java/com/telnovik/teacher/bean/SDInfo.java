package com.telnovik.teacher.bean;

import android.os.StatFs;

import java.text.DecimalFormat;

/**
 * Snapshot of one file system's size, taken once at construction.
 */
public class SDInfo {

    private String[] total;
    private String[] available;
    private String[] used;
    private boolean isFill;

    /**
     * Byte totals are computed in long, so the block count multiplied by the block size does not
     * overflow int.
     */
    public SDInfo(String path) {
        StatFs stat = new StatFs(path);
        @SuppressWarnings("deprecation")
        long blockSize = stat.getBlockSize();
        @SuppressWarnings("deprecation")
        long totalBlocks = stat.getBlockCount();
        @SuppressWarnings("deprecation")
        long availableBlocks = stat.getAvailableBlocks();
        long usedBlocks = totalBlocks - availableBlocks;
        total = fileSize(totalBlocks * blockSize);
        available = fileSize(availableBlocks * blockSize);
        used = fileSize(usedBlocks * blockSize);
    }

    /**
     * Compares only when used and total share a unit, else returns false. When both are in bytes,
     * no branch matches and the last stored value is returned. The KB limit is 3 * 1024 KB, which
     * equals the 3 MB of the MB branch. Whole GB cannot show 3 MB, so in GB the disk counts as full
     * when used and total show the same number.
     */
    public boolean isFill() {
        if (!used[1].equalsIgnoreCase(total[1])) {
            isFill = false;
        } else {
            // sizes are formatted with grouping separators, keep only the digits
            long totali = Long.parseLong(total[0].replaceAll("[^0-9]", ""));
            long usedi = Long.parseLong(used[0].replaceAll("[^0-9]", ""));
            if (used[1].equalsIgnoreCase("KB")) {
                if ((totali - usedi) < 3 * 1024) {
                    isFill = true;
                } else {
                    isFill = false;
                }
            } else if (used[1].equalsIgnoreCase("MB")) {
                if ((totali - usedi) < 3) {
                    isFill = true;
                } else {
                    isFill = false;
                }
            } else if (used[1].equalsIgnoreCase("GB")) {
                if ((totali - usedi) < 1) {
                    isFill = true;
                } else {
                    isFill = false;
                }
            }
        }
        return isFill;
    }

    public String[] getTotal() {
        return total;
    }

    public void setTotal(String[] total) {
        this.total = total;
    }

    public String[] getAvailable() {
        return available;
    }

    public void setAvailable(String[] available) {
        this.available = available;
    }

    public String[] getUsed() {
        return used;
    }

    public void setUsed(String[] used) {
        this.used = used;
    }


    /**
     * Scales down by 1024 up to three times, truncating. Example: 5,368,709,120 becomes 5,242,880
     * KB, then 5,120 MB, then {"5","GB"}. Under 1024 bytes the unit is empty.
     */
    private String[] fileSize(long size) {
        String[] str = new String[2];
        String unit = "";
        if (size >= 1024) {
            unit = "KB";
            size /= 1024;
            if (size >= 1024) {
                unit = "MB";
                size /= 1024;
                if (size >= 1024) {
                    unit = "GB";
                    size /= 1024;
                }
            }
        }
        // Separators follow the default locale, which is why isFill strips non-digits.
        DecimalFormat df = new DecimalFormat();
        df.setGroupingSize(3);
        str[0] = df.format(size);
        str[1] = unit;
        return str;
    }

}
