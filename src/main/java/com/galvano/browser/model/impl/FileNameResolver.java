package com.galvano.browser.model.impl;

import java.io.File;

public class FileNameResolver {
    /**
     * @return the name, or with "(1)", "(2)"... before its extension when the folder has it already
     */
    public static String resolveUniqueName(String name, String dir) {
        if (!new File(dir, name).exists()) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        String base = dot < 0 ? name : name.substring(0, dot);
        String ext = dot < 0 ? "" : name.substring(dot);
        int i = 1;
        while (new File(dir, base + "(" + i + ")" + ext).exists()) {
            i++;
        }
        return base + "(" + i + ")" + ext;
    }
}
