package com.ixvovio.game;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Test helper: starts the MIDlet once more in a child JVM (the MIDlet starts only once per JVM) on
 * MicroEmulator's file record store, which lies under user.home, and reads back what it loaded.
 */
final class ChildPhone {
    static final String[] FILE_STORE = { "--rms", "file" };

    private ChildPhone() {
    }

    /** Points this JVM's file record store at a fresh folder; call before the first start. */
    static File useFileStore() throws Exception {
        // createTempFile only reserves a unique name. The file is swapped for a folder of that
        // name.
        final File home = File.createTempFile("home", "");
        home.delete();
        home.mkdir();
        // This must be set before the first start, because MicroEmulator places the file record
        // store under user.home.
        System.setProperty("user.home", home.getPath());
        // The folder is removed only when this JVM exits, after every start that may still read
        // it.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                delete(home);
            }
        });
        return home;
    }

    static void delete(File file) {
        File[] files = file.listFiles();
        // listFiles gives null for a plain file, so the loop then deletes only the file itself.
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        file.delete();
    }

    /** Starts the MIDlet in a child JVM on the store under home; returns what it loaded by the sound prompt. */
    static String start(File home, String... jadLines) throws Exception {
        List<String> command = new ArrayList<String>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        // The child gets the same home, so it reads and writes the same record store as this JVM.
        command.add("-Duser.home=" + home.getPath());
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(ChildPhone.class.getName());
        for (int i = 0; i < jadLines.length; i++) {
            command.add(jadLines[i]);
        }
        // stderr is merged into stdout so one reader drains everything. A pipe left full could
        // stop the child.
        Process child = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(child.getInputStream(), "UTF-8"));
        String loaded = null;
        // Reads to the end and keeps the last "loaded " line. The result is null if the child
        // never printed one.
        for (String line; (line = out.readLine()) != null;) {
            if (line.startsWith("loaded ")) {
                loaded = line;
            }
        }
        child.waitFor();
        return loaded;
    }

    public static void main(String[] jadLines) throws Exception {
        try {
            Phone.start(FILE_STORE, jadLines);
            // This is the exact line start() looks for and the tests compare against.
            System.out.println("loaded sound " + GameMIDlet.optionToggles[0] + " vibration "
                    + GameMIDlet.optionToggles[1] + " demoExpired " + GameMIDlet.demoExpired);
        } finally {
            System.out.flush();
            // Flush first so the line reaches the parent, then exit so the MIDlet's threads cannot
            // keep the child alive.
            System.exit(0);
        }
    }

    /** The URLs the MIDlet hands to platformRequest: MicroEmulator's host only reports them. */
    static List<String> platformRequests() {
        final List<String> urls = new ArrayList<String>();
        // A message without this exact prefix is not recorded.
        final String prefix = "MIDlet requests that the device handle the following URL: ";
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                if (text.startsWith(prefix)) {
                    urls.add(text.substring(prefix.length()));
                }
            }
        });
        // The list fills later, as the MIDlet makes requests. The listener stays registered for
        // the rest of the JVM.
        return urls;
    }
}
