/*
 * Checks that a string is a dotted IPv4 address of four decimal parts, each 0 to 255.
 */
package com.velvetix.blgproject.util;

public class IpUtil {
    public static boolean judgeIp(String ip){
        //判断IP格式和范围
        if (ip.length() < 7 || ip.length() > 15)
        {
            return false;
        }
        // The -1 limit keeps trailing empty parts, so "1.2.3." gives four parts and fails the
        // empty check.
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            if (parts[i].length() == 0) {
                return false;
            }
            for (int j = 0; j < parts[i].length(); j++) {
                char c = parts[i].charAt(j);
                if (c < '0' || c > '9') {
                    return false;
                }
            }
        }
        for (int i = 0; i < 4; i++) {
            // Each part is at most nine digits, so parseInt cannot fail; leading zeros such as
            // "010" pass.
            int value = Integer.parseInt(parts[i]);
            if (value < 0 || value > 255) {
                return false;
            }
        }
        return true;
    }
}
