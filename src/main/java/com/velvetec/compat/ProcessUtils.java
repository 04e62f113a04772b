package com.velvetec.compat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the names of running processes from /proc, where the activity manager lists only the
 * caller's own.
 */
public class ProcessUtils {

    /**
     * The command line name of each process whose /proc entry can be read.
     */
    public static List<String> getProcessNames() {
        List<String> names = new ArrayList<String>();
        File[] entries = new File("/proc").listFiles();
        if (entries == null) {
            return names;
        }
        for (File entry : entries) {
            if (!entry.getName().matches("\\d+")) {
                continue;
            }
            try {
                BufferedReader reader = new BufferedReader(new FileReader(new File(entry, "cmdline")));
                String line = reader.readLine();
                reader.close();
                if (line != null) {
                    // arguments are separated by NUL characters; the first is the name
                    String name = line.split("\u0000")[0].trim();
                    if (!name.isEmpty()) {
                        names.add(name);
                    }
                }
            } catch (Exception ignored) {
                // the process ended or its entry is not readable
            }
        }
        return names;
    }
}
