/*
 * Loads game resources by type and index, either from separate files in the application jar or
 * from packed .rpk archives, and caches them in per-type arrays. A flat flags table, offset per
 * type by typeBases, records how each resource is stored and whether it is loaded. init must run
 * first. preload then walks every resource in order, loading those marked for preloading, updating
 * the progress bar and honouring setPaused. getImage, getBytes and openStream load anything still
 * missing on demand, and unload frees an entry so it can be reloaded. While preloading, one
 * archive stream stays open so that entries read in increasing offset order need no reopening. It
 * is closed when preloading ends.
 */
package unnamed;

import com.ixvovio.game.GameMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class ResourceCache {
    /**
     * Indexed by resource type, this gives the file extension used to build paths such as "/7.mid"
     * for type 2, index 7.
     */
    public static final String[] extensions = new String[]{
            null, ".png", ".mid", null, null, ".dat", ".plt", ".gtf", ".mmf", ".mp3", ".wav", ".qcp", ".ott"
    };
    private static GameMIDlet midlet;
    private static Class midletClass;
    /**
     * resources[type][index] holds an Image, a byte array, or null while not loaded. Slot 0 is
     * never allocated.
     */
    private static Object[][] resources;
    private static int[] resourceCounts;
    // per-resource flags: 2 = separate file, 4 = preload, 8 = loaded,
    // 0x20 = kept as raw bytes, 0x40 = stored in a .rpk archive
    private static byte[] resourceFlags;
    private static int[][] archiveOffsets = null;
    /**
     * archiveOffsets and archiveIds are read from /1.rpk on first archive access, and dropped
     * again by closeArchive.
     */
    private static byte[][] archiveIds = null;
    private static InputStream archiveStream;
    private static DataInputStream archiveData;
    private static int currentArchive = 2;
    /** Bytes read or skipped so far from the open archive stream. */
    private static int archivePos;
    /**
     * Start of each type's block in resourceFlags. typeBases[0] holds the total resource count,
     * which preload uses as the progress maximum.
     */
    private static int[] typeBases;
    /**
     * Resources counted so far during preload, shown against typeBases[0].
     */
    private static int loadedCount = 0;
    private static Object lock = new Object();
    private static boolean paused = false;

    public static final void init(GameMIDlet midlet) {
        ResourceCache.midlet = midlet;
        midletClass = midlet.getClass();
        resourceCounts = Tables.resourceCounts;
        resourceFlags = Tables.resourceFlags;
        int resourceTypeCount = resourceCounts.length;
        resources = new Object[resourceTypeCount][];
        typeBases = new int[resourceTypeCount];
        int totalResources = 0;

        for (int i = 1; i < resourceTypeCount; ++i) {
            int count = resourceCounts[i];
            if (count > 0) {
                resources[i] = new Object[count];
            }

            // With counts of 3 for type 1 and 2 for type 2, typeBases[1] is 0, typeBases[2] is 3,
            // and typeBases[0] ends as 5.
            typeBases[i] = totalResources;
            totalResources += count;
        }
        typeBases[0] = totalResources;
    }

    private static int preloadAll() throws IOException, RecordStoreException {
        try {
            int offset = 0;
            int resourceTypeCount = resourceCounts.length;

            for (int i = 1; i < resourceTypeCount; ++i) {
                int count = resourceCounts[i];
                if (count >= 1) {
                    for (int j = 0; j < count; ++j) {
                        waitWhilePaused();
                        byte flag = resourceFlags[offset + j];
                        // A flag of 0 or an already-loaded entry is counted without a progress
                        // update. Every other entry advances the bar, whether or not it was marked
                        // for preloading.
                        if (flag != 0 && (flag & 8) == 0) {
                            if ((flag & 4) != 0) {
                                if ((flag & 2) != 0) {
                                    loadResource(i, j);
                                } else if ((flag & 0x40) != 0) {
                                    loadFromArchive(i, j);
                                }
                            }
                            GameMIDlet.setProgressBar(++loadedCount, typeBases[0]);
                            Thread.yield();
                        } else {
                            ++loadedCount;
                        }
                    }
                    offset += count;
                }
            }

            // Zero is the success status passed on to GameMIDlet.startLoading.
            return 0;
        } finally {
            // The archive is released even when loading throws, so later on-demand loads start
            // with a fresh stream and index.
            closeArchive();
        }
    }

    private static void waitWhilePaused() {
        while (true) {
            // The lock is held only for the check, so setPaused is never blocked by the 100 ms
            // sleep. Interrupts are ignored and the wait simply continues.
            synchronized (lock) {
                if (!paused) {
                    return;
                }
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }
        }
    }

    private static void closeArchive() {
        try {
            if (archiveStream != null) {
                archiveStream.close();
            }
        } catch (Exception e) {
        }

        // The index is dropped as well, so the next archive load reads /1.rpk again.
        archiveStream = null;
        archiveData = null;
        archiveOffsets = null;
        archiveIds = null;
    }

    // low 16 bits: image id, high bits: palette id
    public static final Image getPackedImage(int packed) {
        // The shift is arithmetic, so the palette comes from the high bits as a signed value. For
        // example, 0x00030005 asks for image 5 with palette 3, and -1 means no image.
        return packed == -1 ? null : getImage(packed & 0xffff, packed >> 16);
    }

    public static final Image getImage(int id, int palette) {
        Image img = null;
        if (id != -1) {
            if (resources[1][id] == null) {
                loadResource(1, id);
            }

            // Images flagged 0x20 are cached as encoded bytes and decoded on every call, which
            // lets a palette be applied.
            if ((resourceFlags[typeBases[1] + id] & 0x20) != 0) {
                int paletteLen = 0;
                byte[] paletteData = null;
                byte[] pngData = (byte[]) resources[1][id];
                if (palette != 0) {
                    // swap the palette chunk in before decoding and restore it afterwards
                    byte[] paletteSrc = getBytes(6, palette);
                    paletteLen = paletteSrc.length;
                    paletteData = new byte[paletteLen];
                    System.arraycopy(pngData, 41, paletteData, 0, paletteLen);
                    System.arraycopy(paletteSrc, 0, pngData, 41, paletteLen);
                }

                img = Image.createImage(pngData, 0, pngData.length);
                if (palette != 0) {
                    System.arraycopy(paletteData, 0, pngData, 41, paletteLen);
                }
            } else {
                img = (Image) resources[1][id];
            }
        }

        return img;
    }

    public static final byte[] getBytes(int type, int index) {
        // If loading fails the slot stays null, because loadResource ignores exceptions, and null
        // is returned.
        if (resources[type][index] == null) {
            loadResource(type, index);
        }

        return (byte[]) resources[type][index];
    }

    public static final InputStream openStream(int type, int index) {
        int flags = resourceFlags[typeBases[type] + index];
        // Loaded entries, and entries that are not separate files, are served from the cached
        // bytes. Unloaded separate files are streamed directly from the jar without being cached.
        return (flags & 8) != 0 || (flags & 2) == 0
                ? new ByteArrayInputStream(getBytes(type, index))
                : midletClass.getResourceAsStream("/" + index + extensions[type]);
    }

    /**
     * The index holds, for each type from 1 up, an int count followed by that many pairs of an int
     * offset and a byte archive id. Entries go into slots 1 to count, so slot 0 of each array
     * stays 0.
     */
    public static final void readArchiveIndex() throws IOException {
        InputStream is = midletClass.getResourceAsStream("/1.rpk");
        DataInputStream dis = new DataInputStream(is);
        archiveOffsets = new int[resourceCounts.length][];
        archiveIds = new byte[resourceCounts.length][];

        for (int i = 1; i < resourceCounts.length; ++i) {
            int count = dis.readInt();
            archiveOffsets[i] = new int[count + 1];
            archiveIds[i] = new byte[count + 1];

            for (int j = 1; j <= count; ++j) {
                archiveOffsets[i][j] = dis.readInt();
                archiveIds[i][j] = dis.readByte();
            }
        }

        dis.close();
    }

    public static final void loadFromArchive(int type, int index) {
        try {
            int base = typeBases[type];
            int flags = resourceFlags[base + index];
            if ((flags & 8) == 0) {
                if ((flags & 0x40) == 0) {
                    throw new IOException("err res:" + type + "," + index);
                }

                if (archiveOffsets == null) {
                    readArchiveIndex();
                }

                // An entry starts at its offset, or at 0 when the offset is negative. The stream
                // skips forward to it and is reopened to go back.
                int offset = archiveOffsets[type][index];
                int nextOffset = archiveOffsets[type][index + 1];
                int start = offset < 0 ? 0 : offset;
                // A stream can only move forward, so it is reopened when no stream is open, when
                // the entry is in a different archive, or when the position is already past the
                // entry's start.
                if (archiveStream == null || currentArchive != archiveIds[type][index] || archivePos > start) {
                    if (archiveStream != null) {
                        archiveStream.close();
                        archiveStream = null;
                    }

                    archiveStream = midletClass.getResourceAsStream("/" + archiveIds[type][index] + ".rpk");
                    archiveData = new DataInputStream(archiveStream);
                    archivePos = 0;
                }

                currentArchive = archiveIds[type][index];
                int len = nextOffset < 0 ? -nextOffset : (offset < 0 ? nextOffset : nextOffset - offset);
                byte[] data = new byte[len];
                archiveData.skipBytes(start - archivePos);
                archiveData.readFully(data, 0, len);
                archivePos = start + len;
                int originalType = type;
                // Flag 0x20 forces the default branch, so even an image is stored as raw bytes
                // under its own type. Only type 1 entries without 0x20 are decoded into an Image.
                if ((flags & 0x20) != 0) {
                    type = 0;
                }

                switch (type) {
                    case 1:
                        resources[type][index] = Image.createImage(data, 0, len);
                        break;
                    default:
                        resources[originalType][index] = data;
                }

                // The loaded bit is set only after a successful read. On any exception the slot
                // stays empty and the bit stays clear, so a later call retries.
                resourceFlags[base + index] = (byte) (resourceFlags[base + index] | 8);
            }
        } catch (Exception e) {
        }
    }

    public static final void loadResource(int type, int index) {
        try {
            int base = typeBases[type];
            int flags = resourceFlags[base + index];
            if ((flags & 8) == 0) {
                if ((flags & 2) != 0) {
                    StringBuffer path = new StringBuffer(8);
                    path.append("/");
                    path.append(index);
                    path.append(extensions[type]);
                    int originalType = type;
                    // As in loadFromArchive, flag 0x20 keeps an image as raw bytes for later
                    // palette swaps.
                    if ((flags & 0x20) != 0) {
                        type = 0;
                    }

                    switch (type) {
                        case 1:
                            resources[1][index] = Image.createImage(path.toString());
                            break;
                        default:
                            resources[originalType][index] = readFile(path.toString());
                    }
                } else {
                    if ((flags & 0x40) == 0) {
                        throw new IOException("err res:" + type + "," + index);
                    }

                    // loadFromArchive sets this bit itself, only once the resource has loaded.
                    loadFromArchive(type, index);
                    return;
                }

                resourceFlags[base + index] = (byte) (resourceFlags[base + index] | 8);
            }
        } catch (Exception e) {
        }
    }

    public static final byte[] readFile(String path) throws IOException {
        // The file is copied in 5120-byte chunks until read returns 0 or less.
        byte[] buffer = new byte[5120];
        InputStream is = midletClass.getResourceAsStream(path);
        DataInputStream dis = new DataInputStream(is);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int bytesRead;
        while ((bytesRead = dis.read(buffer, 0, buffer.length)) > 0) {
            baos.write(buffer, 0, bytesRead);
        }

        is.close();
        return baos.toByteArray();
    }

    public static final boolean unload(int type, int index) {
        // -1 is the no-resource sentinel. The result is true only when a cached object was
        // dropped. Clearing bit 8 makes the next access load the resource again.
        if (index == -1) {
            return false;
        } else if (resources[type][index] != null) {
            int base = typeBases[type];
            resources[type][index] = null;
            resourceFlags[base + index] = (byte) (resourceFlags[base + index] & ~8);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Status codes passed to GameMIDlet.startLoading: 4 means the record store is full, 3 is any
     * other record store error, and 2 is any other failure.
     */
    public static final void preload() {
        try {
            int status = preloadAll();
            GameMIDlet.startLoading(status, null);
        } catch (RecordStoreFullException e) {
            // RecordStoreFullException is a subclass of RecordStoreException, so it must be caught
            // first to get its own status.
            GameMIDlet.startLoading(4, null);
        } catch (RecordStoreException e) {
            GameMIDlet.startLoading(3, null);
        } catch (Exception e) {
            GameMIDlet.startLoading(2, null);
        }
    }

    public static final void setPaused(boolean pause) {
        // The same lock as waitWhilePaused, so the loading thread sees the change at its next
        // check.
        synchronized (lock) {
            paused = pause;
        }
    }
}
