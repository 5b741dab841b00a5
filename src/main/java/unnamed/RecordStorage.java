/*
 * Shares one lazily created, time-seeded Random and wraps RMS record stores. The store helpers
 * open the named store, do one read, write, size query or delete, and catch every exception,
 * reporting failure as false, null or -1 where they return a value.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * Random number utilities and RMS persistence helpers.
 *
 * <p>Shared utility class for random number generation and RecordStore
 * read/write operations.</p>
 */
public final class RecordStorage {
  private static Random random = null;

  /**
   * Inclusive at both ends, with the bounds in either order: randomBetween(5, 2) is 2 +
   * randomBelow(4), which gives 2 to 5.
   */
  public static final int randomBetween(int min, int max) {
    return Math.min(min, max) + randomBelow(1 + Math.abs(max - min));
  }

  /**
   * maximum must be positive; 0 makes the modulo throw ArithmeticException.
   */
  public static final int randomBelow(int maximum) {
    if (random == null) {
      random = new Random(System.currentTimeMillis());
    }

    return Math.abs(random.nextInt()) % maximum;
  }

  /**
   * Record IDs in a new store start at 1, so one-byte filler records are added until the count
   * reaches index, and then setRecord overwrites record index. Example: saving index 3 into an
   * empty store adds records 1, 2 and 3 and then replaces 3. A failure to close also returns
   * false.
   */
  public static final boolean saveRecord(String storeName, int index, byte[] data) {
    boolean ok = true;
    RecordStore store = null;

    try {
      store = RecordStore.openRecordStore(storeName, true);

      if (index > store.getNumRecords()) {
        byte[] filler = new byte[1];
        filler[0] = 0;

        while (store.getNumRecords() < index) {
          store.addRecord(filler, 0, filler.length);
        }
      }

      store.setRecord(index, data, 0, data.length);
    } catch (Exception e) {
      ok = false;
    } finally {
      try {
        if (store != null) {
          store.closeRecordStore();
        }
      } catch (Exception e) {
        ok = false;
      }
    }

    return ok;
  }

  public static final byte[] loadRecord(String storeName, int index) {
    byte[] data = null;
    RecordStore store = null;

    try {
      // Opening with create true makes an empty store if none exists; a missing record then makes
      // getRecordSize throw, and null is returned.
      store = RecordStore.openRecordStore(storeName, true);
      data = new byte[store.getRecordSize(index)];
      System.arraycopy(store.getRecord(index), 0, data, 0, data.length);
    } catch (InvalidRecordIDException irie) {
    } catch (Exception e) {
    } finally {
      try {
        if (store != null) {
          store.closeRecordStore();
        }
      } catch (Exception e) {
      }
    }

    return data;
  }

  public static final void deleteStore(String storeName) {
    try {
      RecordStore.deleteRecordStore(storeName);
    } catch (Exception e) {
    }
  }

  /**
   * Null when the record could not be read.
   */
  public static final DataInputStream openRecordStream(String storeName, int index) {
    DataInputStream stream = null;
    byte[] data;

    if ((data = loadRecord(storeName, index)) != null) {
      stream = new DataInputStream(new ByteArrayInputStream(data));
    }

    return stream;
  }

  public static final int recordSize(String storeName, int index) {
    int size = -1;
    RecordStore store = null;

    try {
      // create false: a missing store gives -1 instead of creating one.
      store = RecordStore.openRecordStore(storeName, false);
      size = store.getRecordSize(index);
    } catch (Exception e) {
    } finally {
      try {
        if (store != null) {
          store.closeRecordStore();
        }
      } catch (Exception e) {
      }
    }

    return size;
  }

  public static final int storeAvailableSize(String storeName) {
    int size = -1;

    try {
      RecordStore store = RecordStore.openRecordStore(storeName, false);
      size = store.getSizeAvailable();
      store.closeRecordStore();
    } catch (Exception e) {
    }

    return size;
  }
}
