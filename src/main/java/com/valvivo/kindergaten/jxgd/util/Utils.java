/*
 * Small numeric helpers: dp-to-pixel conversion by display density, a random index, and the
 * smallest of four indices that are not -1.
 */
package com.valvivo.kindergaten.jxgd.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Utils {

    // 按屏幕密度把 dp 值换算为 px
    public static float dpToPixel(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // The result is not rounded: 16 dp at density 2.0 gives 32.0.
        return dp * density;
    }

    public static int getRandomIndex(int cnt) {
        // For a positive cnt the result is 0 to cnt-1, and for 0 it is 0. The cast truncates
        // toward zero, so cnt -3 with a random value of 0.5 gives -1.
        return (int) (Math.random() * cnt);
    }

    /**
     * Returns the smallest argument that is not -1, or -1 when all four are -1. For example, (5,
     * -1, 2, -1) fills okList with [5, 2] and returns 2. Other negative values such as -2 are kept
     * and can be returned.
     */
    public static int getIndex(int index1, int index2, int index3, int index4) {
        int minIndex = -1;
        List<Integer> okList = new ArrayList<Integer>();
        if (index1 != -1 || index2 != -1 || index3 != -1 || index4 != -1) {
            // 至少有一个数组中有成功的数据
            if (index1 != -1) {
                okList.add(index1);
            }
            if (index2 != -1) {
                okList.add(index2);
            }
            if (index3 != -1) {
                okList.add(index3);
            }
            if (index4 != -1) {
                okList.add(index4);
            }
            if (okList.size() != 0) {
                // 取okList中的最小值
                switch (okList.size())
                {
                    case 1:
                        minIndex = okList.get(0);
                        break;
                    case 2:
                        minIndex = Math.min(okList.get(0), okList.get(1));
                        break;
                    case 3:
                        minIndex = Math.min(okList.get(0), Math.min(okList.get(1), okList.get(2)));
                        break;
                    case 4:
                        minIndex = Math.min(Math.min(okList.get(0), okList.get(1)), Math.min(okList.get(2), okList.get(3)));
                        break;
                }
            }
        }
        return minIndex;
    }

}
