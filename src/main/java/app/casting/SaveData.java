/*
 * Keeps settings and progress in a single record of the record store MET_NURT_RMS3, as a fixed
 * 86-byte layout of 1-byte booleans and 4-byte little-endian integers. The constructor loads this
 * record, and when none can be read it first writes the current field values, so a store exists
 * afterwards. save encodes every field in the same order that load decodes them, then replaces the
 * whole store. cash and playerName are not part of the layout.
 */
package app.casting;

import javax.microedition.rms.RecordStore;

public final class SaveData {

   boolean vibrationOn = true;
   boolean paused = false;
   boolean soundOn;
   boolean showIntro;
   boolean tutorialDone;
   int mood;
   int reputationGoal;
   int day;
   int reputation;
   boolean hasSave;
   int weekLimit;
   int cash;
   int ghostBlocks;
   int level;
   int savedCash;
   String playerName;
   /**
    * Five rows of two ints, stored row by row.
    */
   int[][] stats;
   boolean[] flags;
   private RecordStore store;
   /**
    * Holds the encoded record. load replaces it with the stored bytes, so save then writes into a
    * buffer of the loaded record's length.
    */
   private byte[] buffer;
   /**
    * The next byte to read or write. readByte and writeByte both advance it.
    */
   private int position;


   public SaveData(GameCanvas game) {
      this.flags = new boolean[8];
      this.stats = new int[5][2];
      this.buffer = new byte[4096];

      try {
         // A record shorter than the layout makes a read run past the buffer and throw. The catch
         // then logs and deletes the store, and gives save its 4096 bytes back in place of the
         // short record, so the game goes on from the field defaults (and the values read so far).
         this.load();
      } catch (Exception e) {
         ErrorLogger.log(e);
         deleteStore();
         this.buffer = new byte[4096];
      }

   }

   private static void deleteStore() {
      try {
         RecordStore.deleteRecordStore("MET_NURT_RMS3");
      } catch (Exception e) {
         e.printStackTrace();
      }

      System.out.println("RMS deleted successfully!");
   }

   /**
    * Only the byte value 1 reads as true; any other value reads as false.
    */
   private boolean readBool() {
      return this.readByte() == 1;
   }

   private byte readByte() {
      return this.buffer[this.position++];
   }

   /**
    * Reads fields in exactly the order save writes them; reordering one method without the other
    * shifts every later value. When openStore returns false, nothing is read and the fields keep
    * their values.
    */
   public final void load() {
      if(this.openStore()) {
         this.vibrationOn = this.readBool();
         this.paused = this.readBool();
         this.soundOn = this.readBool();
         this.showIntro = this.readBool();
         this.tutorialDone = this.readBool();
         this.mood = this.readInt();
         this.reputationGoal = this.readInt();
         this.day = this.readInt();
         this.reputation = this.readInt();
         this.hasSave = this.readBool();
         this.weekLimit = this.readInt();
         this.ghostBlocks = this.readInt();
         this.level = this.readInt();
         this.savedCash = this.readInt();

         for(int row = 0; row < 5; ++row) {
            for(int column = 0; column < 2; ++column) {
               this.stats[row][column] = this.readInt();
            }
         }

         for(int index = 0; index < this.flags.length; ++index) {
            this.flags[index] = this.readBool();
         }

      }
   }

   // Reads a little-endian 32-bit integer
   private int readInt() {
      int byte0 = this.readByte();
      // Java bytes are signed, so adding 256 turns -1 into 255. For example, bytes 44, 1, 0, 0
      // give 1 * 256 + 44 = 300.
      if(byte0 < 0) {
         byte0 = 256 + byte0;
      }

      int byte1 = this.readByte();
      if(byte1 < 0) {
         byte1 = 256 + byte1;
      }

      int byte2 = this.readByte();
      if(byte2 < 0) {
         byte2 = 256 + byte2;
      }

      int byte3 = this.readByte();
      if(byte3 < 0) {
         byte3 = 256 + byte3;
      }

      return byte3 << 24 & 0xff000000 | byte2 << 16 & 0xff0000 | byte1 << 8 & 0xff00 | byte0 & 0xff;
   }

   private boolean openStore() {
      try {
         this.store = RecordStore.openRecordStore("MET_NURT_RMS3", false);
         // The first record added to a new store gets ID 1, and writeStore always rebuilds the
         // store with exactly one record.
         this.buffer = this.store.getRecord(1);
         this.store.closeRecordStore();
         this.store = null;
         this.position = 0;
         return true;
      } catch (Exception e) {
         e.printStackTrace();
         // A store that opened but has no readable record 1 is closed first, so that save can
         // delete it. With no readable store yet, the current field values are written as a first
         // record. save leaves position at 86, hence the reset below.
         try {
            if(this.store != null) {
               this.store.closeRecordStore();
            }
         } catch (Exception closeError) {
         }
         this.store = null;
         this.save();
         this.position = 0;
         return false;
      }
   }

   /**
    * Only sets fields; nothing is stored until save is called.
    */
   public final void reset() {
      this.soundOn = false;
      this.showIntro = true;
      this.tutorialDone = true;
      this.playerName = "季言";
      this.mood = 10;
      this.reputationGoal = 100;
      this.day = 1;
      this.reputation = 50;
      this.hasSave = false;
      this.weekLimit = 3500;
      this.ghostBlocks = 0;
      this.cash = 2000;
      // level is not reset here, so with level 0 savedCash becomes 2000.
      this.savedCash = this.cash + this.level;

      for(int row = 0; row < 5; ++row) {
         // Column 10 of the five venueData rows seeds stats with 0, 1, 2, 2, 3.
         this.stats[row][0] = GameData.venueData[row][10];
         this.stats[row][1] = 0;
      }

      this.flags = new boolean[]{false, false, false, false, false, false, false, false};
   }

   private void writeBool(boolean value) {
      byte encoded;
      if(value) {
         encoded = 1;
      } else {
         encoded = 0;
      }

      this.writeByte(encoded);
   }

   private void writeByte(byte value) {
      this.buffer[this.position] = value;
      ++this.position;
   }

   /**
    * Needs a buffer of at least 86 bytes. The layout is 5 booleans, 4 ints, 1 boolean, 14 ints and
    * 8 booleans, which is 5 + 16 + 1 + 56 + 8 = 86.
    */
   public final void save() {
      this.position = 0;
      this.writeBool(this.vibrationOn);
      this.writeBool(this.paused);
      this.writeBool(this.soundOn);
      this.writeBool(this.showIntro);
      this.writeBool(this.tutorialDone);
      this.writeInt(this.mood);
      this.writeInt(this.reputationGoal);
      this.writeInt(this.day);
      this.writeInt(this.reputation);
      this.writeBool(this.hasSave);
      this.writeInt(this.weekLimit);
      this.writeInt(this.ghostBlocks);
      this.writeInt(this.level);
      this.writeInt(this.savedCash);

      for(int row = 0; row < 5; ++row) {
         for(int column = 0; column < 2; ++column) {
            this.writeInt(this.stats[row][column]);
         }
      }

      for(int index = 0; index < this.flags.length; ++index) {
         this.writeBool(this.flags[index]);
      }

      this.writeStore();
   }

   // Writes a little-endian 32-bit integer
   private void writeInt(int value) {
      // Writes the low byte first, so 300 becomes 44, 1, 0, 0. The value -1 becomes four bytes of
      // -1, which readInt rebuilds as -1.
      this.writeByte((byte)(value & 0xff));
      this.writeByte((byte)((value & 0xff00) >> 8));
      this.writeByte((byte)((value & 0xff0000) >> 16));
      this.writeByte((byte)((value & 0xff000000) >> 24));
   }

   /**
    * Deleting first leaves the new store holding only this record, so it gets ID 1. A failed
    * delete, such as when no store exists yet, is printed and ignored. The whole buffer is stored,
    * including bytes past the layout. Any failure is printed rather than thrown, so save always
    * returns normally.
    */
   private void writeStore() {
      try {
         RecordStore.deleteRecordStore("MET_NURT_RMS3");
      } catch (Exception e) {
         System.out.println("DELETE2: " + e);
      }

      try {
         this.store = RecordStore.openRecordStore("MET_NURT_RMS3", true);
         this.store.addRecord(this.buffer, 0, this.buffer.length);
         this.store.closeRecordStore();
         this.store = null;
      } catch (Exception e) {
         System.out.println("SAVE: " + e);
      }

   }
}
