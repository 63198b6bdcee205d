/*
 * Builds reader commands as hex TLV payloads and sends them as ApduCommand objects over one
 * CommLink, reporting every refusal through the DeviceController. All state is static, so every
 * instance shares the same controller, link, current command and retry counter. Each sender stores
 * its command in currentCommand and resets retryCount, so that retryCommand can resend it when the
 * link reports a bad status. Most senders run on a new thread and check in turn for a link, a
 * connection, the audio handshake and an active device before sending. initLink must run before
 * any send, and releaseMode clears the link so that a new one can be built.
 */
package com.bbpos.bbdevice001;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Hashtable;
import java.util.List;

class DeviceCommands {
   /**
    * Values rise steadily from the first to the last entry.
    */
   private static final double[] VOLTAGE_THRESHOLDS = 
   {
      3.397, 3.442, 3.475, 3.5, 3.518, 3.534, 3.546, 
      3.555, 3.565, 3.573, 3.579, 3.584, 3.588, 3.596, 
      3.601, 3.605, 3.609, 3.613, 3.618, 3.621, 3.626, 
      3.629, 3.634, 3.637, 3.641, 3.644, 3.648, 3.651, 
      3.654, 3.657, 3.661, 3.663, 3.665, 3.669, 3.672, 
      3.675, 3.678, 3.681, 3.684, 3.688, 3.692, 3.695, 
      3.698, 3.702, 3.706, 3.71, 3.714, 3.717, 3.721, 
      3.726, 3.73, 3.734, 3.738, 3.743, 3.748, 3.753, 
      3.758, 3.763, 3.768, 3.773, 3.778, 3.784, 3.787, 
      3.795, 3.801, 3.806, 3.812, 3.819, 3.823, 3.83, 
      3.837, 3.843, 3.85, 3.856, 3.862, 3.869, 3.877, 
      3.884, 3.889, 3.899, 3.907, 3.914, 3.922, 3.932, 
      3.94, 3.948, 3.955, 3.966, 3.975, 3.982, 3.993, 
      4.002, 4.011, 4.022, 4.033, 4.043, 4.054, 4.066, 
      4.077, 4.092, 4.11
   };

   protected static String accountNumber = "";
   protected static String firmwareVersion = "";
   protected static int currentState = -1;
   protected static int lastStatus = -1;
   protected static String firmwareVersion2 = "";
   protected static String lastError = "";
   protected static String tcmackKey = "";
   protected static int expectedLength = -1;
   protected static String merchantId = "";
   protected static boolean initialized = false;
   protected static boolean busy = false;
   protected static boolean busy2 = false;
   protected static boolean cancelled = false;

   private static List<String> itemList;
   private static Object pendingInput;
   private static Object pendingOutput;
   private static Object pendingResult;
   private static Object keyBundleData;
   /**
    * Set by every constructor call, so the newest instance decides where errors and not-connected
    * events go, including those from sender threads already running.
    */
   private static DeviceController controller;
   /**
    * Built only by initLink while it is null and cleared only by releaseMode; disconnect closes it
    * but keeps the reference.
    */
   private static CommLink commLink;
   /**
    * Last command handed to the link by any sender; retryCommand resends copies of it.
    */
   private static ApduCommand currentCommand;
   private static ApduCommand pendingCommand;
   /**
    * Counts resends of currentCommand; every new send sets it back to 0.
    */
   private static int retryCount;

   /**
    * Source bytes that sendDataBlock cuts into 512-byte blocks; it must be non-null when
    * sendDataBlock runs.
    */
   private static byte[] dataBuffer;
   private static int chunkCount;
   private static int blockCount;
   protected int stepCount = 0;
   protected List<AidEntry> capkList = null;
   private static boolean paused = false;
   private static String deferredAmount = "";
   private static boolean amountSending = false;
   private static int[] commandIds;

   private static boolean initialized2 = false;

   private static String[] entryValues;
   private static String[] extraValues;

   private static String[] commandTags;
   private static String[] commandNames;
   private static Hashtable<Integer, String> errorMessages;

   /**
    * Overwrites the shared static controller, so it affects all instances, not just this one.
    */
   protected DeviceCommands(DeviceController dc) {
      controller = dc;
   }

   protected void sendInfoRequest() {
      // Requests four tag identifiers: 24 hex digits, or 12 bytes, which sendDataPacket wraps as a
      // DF0A list whose length field encodes 12.
      sendDataPacket("DF8209DF820ADF8214DF8212");
   }

   /**
    * Returns at once, because the checks and the send run on a new thread, so any error reaches
    * the caller later through the controller.
    */
   protected void sendDataPacket(final String data) {
      (new Thread(new Runnable() {
         public void run() {
            if (DeviceCommands.commLink == null) {
               DeviceCommands.controller.reportError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
            } else if (!DeviceCommands.controller.isConnected()) {
               DeviceCommands.controller.handleNotConnected();
            } else {
               // On an audio link that is not yet busy and has no active device, a flush is tried
               // first. If the link is still not busy afterwards, the request ends silently, with
               // nothing sent and no error reported. queryDevice, queryLink, queryConfig and
               // loadCapk repeat this guard.
               if (DeviceCommands.commLink.getType() == DeviceController.ConnectionType.AUDIO && !DeviceCommands.commLink.busyFlag && DeviceController.activeDevice == null) {
                  DeviceCommands.commLink.flush();
                  if (!DeviceCommands.commLink.busyFlag && DeviceController.activeDevice == null) {
                     return;
                  }
               }

               // While another device is active, this raw tag request is refused rather than
               // forwarded.
               if (DeviceController.activeDevice != null) {
                  DeviceCommands.controller.reportError(DeviceController.ErrorCode.CMD_NOT_SUPPORT, "");
               } else if (!HexUtil.isHex(data)) {
                  DeviceCommands.controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid HEX string");
               } else {
                  // The caller's hex goes to the reader as the DF0A list of the tags it asks for.
                  String hex = "DF0A" + HexUtil.encodeLength(data.length() / 2) + data;
                  // Reset so that retryCommand gives this new command its full two resends.
                  DeviceCommands.retryCount = 0;
                  DeviceCommands.currentCommand = new ApduCommand(CommandCode.GET_TAG_DATA, (byte)0, (byte)0, HexUtil.hexToBytes(hex));
                  DeviceCommands.commLink.send(DeviceCommands.currentCommand);
               }
            }
         }
      })).start();
   }

   /**
    * Runs its checks on the caller's thread; only the dump itself goes to a new thread.
    */
   protected void startAudio() {
      if(commLink == null) {
         controller.reportError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
      }
      else if(commLink.getType() != DeviceController.ConnectionType.AUDIO) {
         controller.reportError(DeviceController.ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE, "");
      }
      else if(!controller.isConnected()) {
         controller.handleNotConnected();
      }
      else if(DeviceController.activeDevice != null) {
         // When a device is active, its audio is stopped and no dump is started.
         DeviceController.activeDevice.stopAudio();
      }
      else if(DebugLog.busy) {
         // A dump already in progress blocks a second one.
         controller.reportError(DeviceController.ErrorCode.DEVICE_BUSY, "");
      }
      else {
         (new Thread(new Runnable() {
            public void run() {
               DebugLog.dump();
            }
         })).start();
      }
   }

   /**
    * Sends QUERY_DEVICE with no payload after the same guard sequence that sendDataPacket uses.
    */
   protected void queryDevice() {
      (new Thread(new Runnable() {
         public void run() {
            if (DeviceCommands.commLink == null) {
               DeviceCommands.controller.reportError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
            } else if (!DeviceCommands.controller.isConnected()) {
               DeviceCommands.controller.handleNotConnected();
            } else {
               if (DeviceCommands.commLink.getType() == DeviceController.ConnectionType.AUDIO && !DeviceCommands.commLink.busyFlag && DeviceController.activeDevice == null) {
                  DeviceCommands.commLink.flush();
                  if (!DeviceCommands.commLink.busyFlag && DeviceController.activeDevice == null) {
                     return;
                  }
               }

               if (DeviceController.activeDevice != null) {
                  DeviceCommands.controller.reportError(DeviceController.ErrorCode.CMD_NOT_SUPPORT, "");
               } else {
                  DeviceCommands.retryCount = 0;
                  DeviceCommands.currentCommand = new ApduCommand(CommandCode.QUERY_DEVICE, (byte)0, (byte)0, null);
                  DeviceCommands.commLink.send(DeviceCommands.currentCommand);
               }
            }
         }
      })).start();
   }

   /**
    * Sends QUERY_LINK with no payload after the shared guard sequence.
    */
   protected void queryLink() {
      (new Thread(new Runnable() {
         public void run() {
            if(DeviceCommands.commLink == null) {
               DeviceCommands.controller.reportError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
            }
            else if(!DeviceCommands.controller.isConnected()) {
               DeviceCommands.controller.handleNotConnected();
            }
            else {
               if(DeviceCommands.commLink.getType() == DeviceController.ConnectionType.AUDIO && !DeviceCommands.commLink.busyFlag && DeviceController.activeDevice == null) {
                  DeviceCommands.commLink.flush();
                  if(!DeviceCommands.commLink.busyFlag && DeviceController.activeDevice == null) {
                     return;
                  }
               }

               if(DeviceController.activeDevice != null) {
                  DeviceCommands.controller.reportError(DeviceController.ErrorCode.CMD_NOT_SUPPORT, "");
               }
               else {
                  DeviceCommands.retryCount = 0;
                  DeviceCommands.currentCommand = new ApduCommand(CommandCode.QUERY_LINK, (byte)0, (byte)0, null);
                  DeviceCommands.commLink.send(DeviceCommands.currentCommand);
               }
            }
         }
      })).start();
   }

   /**
    * Sends QUERY_CONFIG with no payload after the shared guard sequence.
    */
   protected void queryConfig() {
      (new Thread(new Runnable() {
         public void run() {
            if (DeviceCommands.commLink == null) {
               DeviceCommands.controller.reportError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
            } else if (!DeviceCommands.controller.isConnected()) {
               DeviceCommands.controller.handleNotConnected();
            } else {
               if (DeviceCommands.commLink.getType() == DeviceController.ConnectionType.AUDIO && !DeviceCommands.commLink.busyFlag && DeviceController.activeDevice == null) {
                  DeviceCommands.commLink.flush();
                  if (!DeviceCommands.commLink.busyFlag && DeviceController.activeDevice == null) {
                     return;
                  }
               }

               if (DeviceController.activeDevice != null) {
                  DeviceCommands.controller.reportError(DeviceController.ErrorCode.CMD_NOT_SUPPORT, "");
               } else {
                  DeviceCommands.retryCount = 0;
                  DeviceCommands.currentCommand = new ApduCommand(CommandCode.QUERY_CONFIG, (byte)0, (byte)0, null);
                  DeviceCommands.commLink.send(DeviceCommands.currentCommand);
               }
            }
         }
      })).start();
   }

   /**
    * Closes the link but leaves commLink set, so initLink will not build a new one until
    * releaseMode clears it.
    */
   protected void disconnect() {
      if(commLink != null) {
         commLink.close();
      }

   }

   // Resends the current command up to twice before reporting the failure.
   protected void retryCommand(byte status) {
      // With the counter at 0 and then at 1, two copies are sent, so a command goes out at most
      // three times in all.
      if(retryCount < 2) {
         // With no current command nothing is sent or reported, and the counter does not move.
         if(currentCommand != null) {
            retryCount++;
            ApduCommand copy = currentCommand.copy();
            copy.setStatus(status);
            commLink.send(copy);
         }
      }
      else if(status != 0 && status != 15) {
         controller.reportError(DeviceController.ErrorCode.COMM_ERROR, "");
      }
      else {
         controller.reportError(DeviceController.ErrorCode.CRC_ERROR, "");
      }
   }

   /**
    * Unlike the threaded senders, this one runs on the caller's thread and skips the audio and
    * active-device checks.
    */
   protected void sendDataBlock(int block) {
      if(commLink == null) {
         controller.reportError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
      }
      else if(!controller.isConnected()) {
         controller.handleNotConnected();
      }
      else {
         // Example: a 1300-byte buffer gives ceil(2.54) = 3 blocks, so DF8223 carries the last
         // index, 2.
         int totalBlocks = (int)Math.ceil((double)dataBuffer.length / 512.0D);
         String data = HexUtil.toHex(Integer.valueOf(totalBlocks - 1), Integer.class);
         String hex = "DF8223" + HexUtil.encodeLength(data.length() / 2) + data;
         data = HexUtil.toHex(Integer.valueOf(block), Integer.class);
         hex += "DF8222" + HexUtil.encodeLength(data.length() / 2) + data;
         // block must lie between 0 and totalBlocks - 1. For block 2 of 1300 bytes, 1300 - 1024 =
         // 276, so the last chunk is 276 bytes.
         int remaining = dataBuffer.length - block * 512;
         int chunkSize = remaining < 512?remaining:512;
         byte[] chunk = new byte[chunkSize];
         System.arraycopy(dataBuffer, block * 512, chunk, 0, chunkSize);
         data = HexUtil.toHex(chunk, byte[].class);
         // The payload order is DF8223 (last block index), DF8222 (this block's index) and DF1C
         // (the chunk bytes).
         hex += "DF1C" + HexUtil.encodeLength(data.length() / 2) + data;
         retryCount = 0;
         currentCommand = new ApduCommand(CommandCode.DATA_BLOCK, (byte)0, (byte)0, HexUtil.hexToBytes(hex));
         commLink.send(currentCommand);
      }
   }

   /**
    * Releases the link only when the caller names its current type; a mismatch is reported and the
    * link stays in place.
    */
   protected void releaseMode(DeviceController.ConnectionType type) {
      if(commLink == null) {
         return;
      }

      if(type == commLink.getType()) {
         if(commLink != null) {
            commLink.release();
            commLink = null;
         }
      }
      else {
         controller.reportError(DeviceController.ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE, "");
      }

   }

   /**
    * Does nothing while a link exists, so changing the type or streams needs releaseMode first;
    * these arguments are then ignored.
    */
   protected void initLink(DeviceController.ConnectionType type, BluetoothSocket socket, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, PipedInputStream pipeIn, boolean flag, Object what, Hashtable<String, String> table, InputStream is, OutputStream os, PipedInputStream pipeIn2, PipedOutputStream pipeOut) {
      if (commLink == null) {
         commLink = new CommLink(controller, this, type, socket, gatt, characteristic, pipeIn, flag, what, table, is, os, pipeIn2, pipeOut);
      }

   }

   /**
    * Sends one CAPK entry as TLV fields on a new thread, after the shared guards, a format check
    * and a checksum match.
    */
   protected void loadCapk(final AidEntry entry) {
      (new Thread(new Runnable() {
         public void run() {
            if(DeviceCommands.commLink == null) {
               DeviceCommands.controller.reportError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
            }
            else if(!DeviceCommands.controller.isConnected()) {
               DeviceCommands.controller.handleNotConnected();
            }
            else {
               if(DeviceCommands.commLink.getType() == DeviceController.ConnectionType.AUDIO && !DeviceCommands.commLink.busyFlag && DeviceController.activeDevice == null) {
                  DeviceCommands.commLink.flush();
                  if(!DeviceCommands.commLink.busyFlag && DeviceController.activeDevice == null) {
                     return;
                  }
               }

               if(DeviceController.activeDevice != null) {
                  // With an active device, the entry goes to that device in its own format and
                  // skips the format and checksum checks below.
                  DeviceController.activeDevice.send(AidFormatter.format(entry));
               }
               else if(!HexUtil.isCapkValid(entry)) {
                  DeviceCommands.controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid input. CAPK format error");
               }
               else if(!HexUtil.computeCapkChecksum(entry).equalsIgnoreCase(entry.checksum)) {
                  DeviceCommands.controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid input. CAPK checksum error");
               }
               else {
                  // Fields are appended in a fixed order: checksum, location, index, RID,
                  // exponent, modulus, size. Each null field is left out.
                  String payload;
                  try {
                     if(entry.checksum != null) {
                        String tlv = HexUtil.toTlv(entry.checksum, "DF824F");
                        // A field that toTlv cannot encode stops the load, and nothing is sent.
                        if(tlv == null) {
                           DeviceCommands.controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
                           return;
                        }

                        payload = "" + tlv;
                     }
                     else {
                        payload = "";
                     }

                     if(entry.location != null) {
                        String tlv = HexUtil.toTlv(entry.location, "DF824D");
                        if(tlv == null) {
                           DeviceCommands.controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
                           return;
                        }

                        payload = payload + tlv;
                     }

                     if(entry.index != null) {
                        String tlv = HexUtil.toTlv(entry.index, "9F22");
                        if(tlv == null) {
                           DeviceCommands.controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
                           return;
                        }

                        payload = payload + tlv;
                     }

                     if(entry.rid != null) {
                        String tlv = HexUtil.toTlv(entry.rid, "DF824A");
                        if(tlv == null) {
                           DeviceCommands.controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
                           return;
                        }

                        payload = payload + tlv;
                     }

                     if(entry.exponent != null) {
                        String tlv = HexUtil.toTlv(entry.exponent, "DF824E");
                        if(tlv == null) {
                           DeviceCommands.controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
                           return;
                        }

                        payload = payload + tlv;
                     }

                     if(entry.modulus != null) {
                        String tlv = HexUtil.toTlv(entry.modulus, "DF824B");
                        if(tlv == null) {
                           DeviceCommands.controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
                           return;
                        }

                        payload = payload + tlv;
                     }

                     if(entry.size != null) {
                        String tlv = HexUtil.toTlv(entry.size, "DF8250");
                        if(tlv == null) {
                           DeviceCommands.controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
                           return;
                        }

                        payload = payload + tlv;
                     }
                  } catch (Exception e) {
                     DeviceCommands.controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
                     return;
                  }

                  // The assembled TLV string is sent as one LOAD_CAPK command, with retries
                  // counted from 0.
                  DeviceCommands.retryCount = 0;
                  DeviceCommands.currentCommand = new ApduCommand(CommandCode.LOAD_CAPK, (byte)0, (byte)0, HexUtil.hexToBytes(payload));
                  DeviceCommands.commLink.send(DeviceCommands.currentCommand);
               }
            }
         }
      })).start();
   }

}
