/*
 * Builds and checks the byte packets exchanged with the peripheral over service FFF0, and writes
 * outgoing packets to it. Short commands are three bytes (command, argument, their byte sum) made
 * by createData3. Longer ones are 20-byte frames made by createData: a 0x24 start byte, a length
 * byte, the command, up to 16 content bytes and a checksum. Dates are packed as BCD by convertDate
 * and calcByte, and two-byte fields high byte first by getIntToTwoChar. sendCommandOnBle picks the
 * write characteristic from the packet length, and unpackBleData strips framing and checksums from
 * incoming notifications before AnywayWatch dispatches them.
 */
package com.lannevel.pripheral;

import android.util.Log;

import com.ixdenix.bleapi.BleDevice;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

public class AnywayEventWatch {

    // ANDROID PHONE USE THIS UUID!

    //uuid description
//服务FFF0
//0xFFF1（下行，长度为3字节）
//0XFFF2（上行，长度为3字节）
//0XFFF5（下行，长度为20字节）
//0XFFF6（上行，长度为20字节）
//0XFFF3（下行，长度为10字节）
//0XFFF4（上行，长度为10字节）

    public static final UUID SERVICE_UUID = UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB");
    /**
     * sendCommandOnBle writes to the APP_DOWN characteristics, and AnywayWatch subscribes to
     * notifications on the BLE_UP ones. The number in each name is the packet length used on it.
     */
    public static final UUID APP_DOWN_3_UUID = UUID.fromString("0000FFF1-0000-1000-8000-00805F9B34FB");
    private static final UUID APP_DOWN_20_UUID = UUID.fromString("0000FFF5-0000-1000-8000-00805F9B34FB");
    public static final UUID BLE_UP_3_UUID = UUID.fromString("0000FFF2-0000-1000-8000-00805F9B34FB");
    public static final UUID BLE_UP_20_UUID = UUID.fromString("0000FFF6-0000-1000-8000-00805F9B34FB");

    public static final UUID APP_DOWN_10_UUID=UUID.fromString("0000FFF3-0000-1000-8000-00805F9B34FB");
    public static final UUID BLE_UP_10_UUID=UUID.fromString("0000FFF4-0000-1000-8000-00805F9B34FB");

    public static final int BLE_WATCH = 0x00;
    public static final int BLE_RING = 0x01;
    /**
     * MCU_APP is the first byte of a short packet coming from the device, as processCommand
     * checks. APP_MCU is the command byte of the event packets built below.
     */
    public static final int MCU_APP = 0x02;
    public static final int APP_MCU = 0x03;

    public static final int EVT_ENCRYPT = 0xAA;

    public static final int EVT_TODAY_DATA_RECEIVED = 0x13;
    public static final int EVT_LARGE_DATA_BEGIN_OR_OVER = 0x14;
    public static final int EVT_LARGE_DATA_BEGIN = 0x53;//0x53
    public static final int EVT_LARGE_DATA_OVER = 0x45;
    public static final int EVT_TODAY_SLEEP_DATA_RECEIVED = 0x15;
    public static final int SPORT_LARGE_DATA_RECEIVED = 0x40;
    public static final int SLEEP_LARGE_DATA_RECEIVED = 0x88;//0x88
    public static final int EVT_ZERO_ALIGNMENT = 0x06;
    public static final int EVT_TIME_ZONE = 0x05;
    public static final int EVT_TIME_SYNC = 0x04;
    public static final int REQ_TIME_SYN = 0x02;
    /**
     * Sent as the argument of command 2, so createStartZeroAlignRequest and createZeroAlignment
     * both give 02 0F 11.
     */
    public static final int ZERO_ALIGNMENT = 15;
    public static final int EVT_TIME_ALERT = 0x1D;
    public static final int SWIFT_ON = 1;
    public static final int SWIFT_OFF = 0;
    public static final int ACK = 1;
    public static final int CUSTOM_EVENT = 2;
    public static final int SMS_RECEIVED = 3;
    public static final int MAIL_READ_MESSAGE = 19;
    public static final int CHAT_MESSAGE = 4;
    public static final int CHAT_READ_MESSAGE = 20;
    public static final int SEARCH_DEVICE = 5;
    public static final int SEARCH_MOBILE = 1;
    public static final int MISSED_CALL = 6;
    public static final int MISSED_CALL_READED = 7;
    public static final int ALARM_OFF_DISCONNECT = 9;
    public static final int ALARM_ON_DISCONNECT = 8;
    public static final int ELECTRICITY = 0x1C;


    public static final int SOS = 12;
    public static final int ENTER_SLEEP = 21;
    public static final int TAKE_PHOTO = 3;
    public static final int ELECTRIC = 0x20;
    public static final int SETTING_WALKING_PARAM =23;
    public static final int SETTING_SLEEP_PARAM = 0x1A;
    public static final int SETTING_SITTING_NOTIFY_PARAM = 24;
    public static final int REQUEST_SPORT_OR_SLEEP_DATA = 0x19;


    public static final int PAIR_DONE = 23;
    public static final int PAIR_FAIL = 24;


    public static final int CALLING_INCOMING = 1;

    public static final int REQUEST_TODAY_SPORT_DATA_PARAM = 1;
    public static final int REQUEST_TODAY_SLEEP_DATA_PARAM = 3;
    public static final int REQUEST_HISTORY_SPORT_DATA_PARAM = 2;
    public static final int REQUEST_HISTORY_SLEEP_DATA_PARAM = 4;
    public static final int REJECT_CALL = 13;

    public static final int SET_GRAY = 0x1E;
    public static final int SET_LIGHT = 0x1F;
    public static final int INCOMINT_CALL_NAME = 22;


    /**
     * The length byte counts the content plus the command and checksum bytes. Content over 16
     * bytes returns null, because 3 header bytes, 16 content bytes and the checksum fill the
     * 20-byte array exactly.
     */
    private static byte[] createData(int command, byte[] content) {
        if (content.length > 16) {
            return null;
        }
        byte[] data = new byte[20];
        Arrays.fill(data, (byte) 0);
        data[0] = 0x24;
        data[1] = (byte) (content.length + 2);
        data[2] = (byte) command;
        System.arraycopy(content, 0, data, 3, content.length);
        int checkSum = 0;
        // The checksum is the low byte of the sum of the command and content bytes. Example:
        // command 0x06 with content 01 02 03 gives 24 05 06 01 02 03 0C, since 6+1+2+3 = 12.
        for (int i = 2, length = content.length + 3; i < length; i++) {
            checkSum += (data[i] & 0xFF);
        }
        // checksum follows the content directly
        data[content.length + 3] = (byte) (checkSum & 0xFF);

        return data;
    }

    /**
     * The third byte is the sum wrapped to one byte, and only the low byte of each value is kept.
     * Example: replyAck(true) gives 01 AA AB, since 0x01 + 0xAA = 0xAB.
     */
    private static byte[] createData3(int commmand, int argv) {
        byte[] data = new byte[3];
        data[0] = (byte) commmand;
        data[1] = (byte) argv;
        data[2] = (byte) (data[0] + data[1]);
        return data;
    }


    /**
     * Returns the argument byte unsigned, or -1 when the third byte isn't the wrapped sum of the
     * first two. A packet shorter than three bytes throws ArrayIndexOutOfBoundsException.
     */
    public static int parseCommand3(byte[] packet) {
        if (packet[2] != ((byte) (packet[0] + packet[1]))) {
            return -1;
        }
        return packet[1] & 0xFF;

    }


    /**
     * True sends argument 0xAA and false sends 0x55; processCommand passes true in every case.
     */
    public static byte[] replyAck(boolean status) {
        return createData3(ACK, status ? 0xAA : 0x55);
    }

    /**
     * Writes seven BCD bytes starting at offset: century, year within the century, month (+1
     * because Calendar.MONTH counts from zero), day, hour 0-23, minute and second. The array needs
     * offset+7 bytes.
     */
    private static byte[] convertDate(Calendar calendar, byte[] data, int offset) {
        int year = calendar.get(Calendar.YEAR);
        data[offset] = calcByte(year / 100);
        data[offset + 1] = calcByte(year % 100);
        data[offset + 2] = calcByte(calendar.get(Calendar.MONTH) + 1);
        data[offset + 3] = calcByte(calendar.get(Calendar.DAY_OF_MONTH));
        data[offset + 4] = calcByte(calendar.get(Calendar.HOUR_OF_DAY));
        data[offset + 5] = calcByte(calendar.get(Calendar.MINUTE));
        data[offset + 6] = calcByte(calendar.get(Calendar.SECOND));
        return data;
    }

    // BCD encoding of a two-digit value
    private static byte calcByte(int value) {
        // The tens digit goes to the high nibble and the units to the low nibble, so 45 gives
        // 0x45. Only 0 to 99 give two valid BCD digits.
        return (byte) ((((byte) (value / 10 << 4)) | ((byte) (value % 10 & 0xFF))));
    }

    public static byte[] createTimeSyncCommand() {
        // Content is nine bytes: the current local time, the zone byte from the raw offset (DST
        // excluded), and the DST saving in whole hours, which is 0 for zones without DST. The
        // resulting frame has length byte 11.
        Calendar calendar = Calendar.getInstance();
        byte[] data = new byte[9];
        convertDate(calendar, data, 0);
        TimeZone timeZone = calendar.getTimeZone();
        float offsetHours = timeZone.getRawOffset() / 3600000f;
        int dstHours = timeZone.getDSTSavings() / 3600000;
        data[7] = calcTimeZone(offsetHours);
        data[8] = (byte) (dstHours & 0xFF);
        return createData(EVT_TIME_SYNC, data);
    }

    public static byte[] createZeroAlignmentCmd(int hour, int minute, int second) {
        // Each value becomes one content byte, so the frame reads 24 05 06 hh mm ss followed by
        // the sum checksum.
        return createData(EVT_ZERO_ALIGNMENT, new byte[]{((byte) (hour & 0xFF)), ((byte) (minute & 0xFF)), ((byte) (second & 0xFF))});
    }

    public static byte[] createStartZeroAlignRequest() {
        return createData3(2, ZERO_ALIGNMENT);
    }

    /**
     * Bits 0-3 hold the whole hours, so offsets of 16 or more wrap. Bit 6 (0x40) marks a negative
     * offset and bit 7 (0x80) an extra half hour. Example: -3.5 gives 0x03 | 0x40 | 0x80 = 0xC3.
     * Fractions other than exactly .5 are dropped, so 5.75 gives 0x05.
     */
    private static byte calcTimeZone(float hours) {
        byte noFlags = 0;
        int wholeHours = ((int) Math.abs(hours));
        byte zoneByte = ((byte) (noFlags | (wholeHours & 15)));
        if (hours < 0) {
            zoneByte = ((byte) (zoneByte | 64));
        }

        if (Math.abs(hours) - wholeHours == 0.5f) {
            zoneByte = ((byte) (zoneByte | 128));
        }

        return (byte) (zoneByte & 0xFF);
    }

    /**
     * Content is 12 bytes: seven date bytes from the given calendar, the zone byte, the low byte
     * of sunMinute, and the city name in the platform default charset at bytes 9-11. A shorter
     * name leaves zeros. A name encoding to more than three bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    public static byte[] setTimeZone(Calendar calendar, float timeZone, int sunMinute, String cityName) {
        byte[] data = new byte[12];
        convertDate(calendar, data, 0);
        data[7] = calcTimeZone(timeZone);
        data[8] = (byte) (sunMinute & 0xFF);

        byte[] cityNameBytes = cityName.getBytes();
        for (int i = 0; i < cityNameBytes.length; i++) {
            data[i + 9] = cityNameBytes[i];
        }

        return createData(EVT_TIME_ZONE, data);
    }

    public static byte[] createCallIncomingCommand() {
        return createData3(APP_MCU, CALLING_INCOMING);
    }

    /**
     * Accepts only uppercase ASCII letters, digits and / - # . * : , and prints each accepted
     * character to standard output.
     */
    private static boolean isNameCharValiable(char nameChar) {

        boolean isValiable = false;
        if ((nameChar >= 'A' && nameChar <= 'Z') || (nameChar >= '0' && nameChar <= '9')
                || nameChar == '/' || nameChar == '-' || nameChar == '#' || nameChar == '.'
                || nameChar == '*' || nameChar == ':' || nameChar == ',') {
            isValiable = true;
            System.out.println("^^^^^ it is call name valiable char ^^^^^^ nameChar is ^^^^:" + nameChar);
        }
        return isValiable;

    }

    /**
     * Three contents are possible, checked in this order. If the number has any non-digit, the
     * content is 0x01 alone. Otherwise, if the uppercased name has a character isNameCharValiable
     * rejects, it is 0x02 followed by the digits. Otherwise it is 0x03 followed by the name, e.g.
     * abc with 123 gives 03 41 42 43. An empty number counts as all digits. Characters are sent as
     * their low byte, and more than 15 of them make createData return null.
     */
    public static byte[] createCallIncomingWithName(String callName, String number) {
        char[] callNameChars = callName.toUpperCase().toCharArray();
        char[] callNumberChars = number.toCharArray();

        byte[] dataArray;

        for (int i = 0; i < callNumberChars.length; i++) {
            if (callNumberChars[i] < '0' || callNumberChars[i] > '9') {
                dataArray = new byte[1];
                dataArray[0] = (byte) 0x01;
                return createData(INCOMINT_CALL_NAME, dataArray);
            }
        }

        for (int i = 0; i < callNameChars.length; i++) {
            if (!isNameCharValiable(callNameChars[i])) {
                byte[] numberInfoChars = new byte[callNumberChars.length + 1];
                numberInfoChars[0] = (byte) 0x02;
                for (int j = 0; j < callNumberChars.length; j++) {
                    numberInfoChars[j + 1] = (byte) (callNumberChars[j] & 0xFF);
                }
                System.out.println("^^^^^^ numberInfoChars is ^^^:" + Arrays.toString(numberInfoChars));
                return createData(INCOMINT_CALL_NAME, numberInfoChars);
            }
        }
        byte[] nameInfoChars = new byte[callNameChars.length + 1];
        nameInfoChars[0] = (byte) 0x03;
        for (int j = 0; j < callNameChars.length; j++) {
            nameInfoChars[j + 1] = (byte) (callNameChars[j] & 0xFF);
        }
        return createData(INCOMINT_CALL_NAME, nameInfoChars);
    }


    /**
     * Fills 15 of the 16 content bytes and leaves the last one zero, giving length byte 18 and the
     * checksum at index 19. stepDiff, maxStrideFrequency and unitChoose take two bytes high first
     * (300 becomes 01 2C). Every other field, including the step target, keeps only its low byte.
     */
    public static byte[] createSettingWalkingParamCommand(int gender, int age, int weight, int height, int runningSpeed, int stepDiff, int strideFrequency, int maxStrideFrequency, int broadcastHour, int broadcaseMinute, int unitChoose, long activityTargetNumSteps) {
        byte[] data = new byte[16];
        data[0] = (byte) (gender & 0xFF);
        data[1] = (byte) (age & 0xFF);
        data[2] = (byte) (weight & 0xFF);
        data[3] = (byte) (height & 0xFF);
        data[4] = (byte) (runningSpeed & 0xFF);
        data[5] = getIntToTwoChar(stepDiff)[0];
        data[6] = getIntToTwoChar(stepDiff)[1];
        data[7] = (byte) (strideFrequency & 0xFF);
        data[8] = getIntToTwoChar(maxStrideFrequency)[0];
        data[9] = getIntToTwoChar(maxStrideFrequency)[1];
        data[10] = (byte) (broadcastHour & 0xFF);
        data[11] = (byte) (broadcaseMinute & 0xFF);
        data[12] = getIntToTwoChar(unitChoose)[0];
        data[13] = getIntToTwoChar(unitChoose)[1];
        data[14] = (byte) (0xFF & activityTargetNumSteps);
        return createData(SETTING_WALKING_PARAM, data);
    }

    /**
     * Five one-byte fields in parameter order, each cut to its low byte.
     */
    public static byte[] createSettingSleepParamCommand(int startHour, int startMinute, int endHour, int endMinute, int sleepTarget) {
        byte[] data = new byte[5];
        data[0] = (byte) (startHour & 0xFF);
        data[1] = (byte) (startMinute & 0xFF);
        data[2] = (byte) (endHour & 0xFF);
        data[3] = (byte) (endMinute & 0xFF);
        data[4] = (byte) (sleepTarget & 0xFF);
        return createData(SETTING_SLEEP_PARAM, data);
    }

    /**
     * period as one byte, then startTime as two bytes high first.
     */
    public static byte[] createSettingSittingNofityCommand(int period, int startTime) {
        byte[] data = new byte[3];
        data[0] = (byte) (period & 0xFF);
        data[1] = getIntToTwoChar(startTime)[0];
        data[2] = getIntToTwoChar(startTime)[1];

        return createData(SETTING_SITTING_NOTIFY_PARAM, data);
    }

    /**
     * The four data requests share command 0x19 and differ only in argument 1 to 4; today's sport
     * request is 19 01 1A.
     */
    public static byte[] createRequestTodaySportDataCommand() {
        return createData3(REQUEST_SPORT_OR_SLEEP_DATA, REQUEST_TODAY_SPORT_DATA_PARAM);
    }

    public static byte[] createRequestTodaySleepDataCommand() {
        return createData3(REQUEST_SPORT_OR_SLEEP_DATA, REQUEST_TODAY_SLEEP_DATA_PARAM);
    }

    public static byte[] createRequestHistorySportDataCommand() {
        return createData3(REQUEST_SPORT_OR_SLEEP_DATA, REQUEST_HISTORY_SPORT_DATA_PARAM);
    }

    public static byte[] createRequestHistorySleepDataCommand() {
        return createData3(REQUEST_SPORT_OR_SLEEP_DATA, REQUEST_HISTORY_SLEEP_DATA_PARAM);
    }


    /**
     * This builder and the ones after it send APP_MCU (3) with an event code as the argument, e.g.
     * createChatCommand gives 03 04 07.
     */
    public static byte[] createEventCommand() {
        return createData3(APP_MCU, CUSTOM_EVENT);
    }

    public static byte[] createMailCommand() {
        return createData3(APP_MCU, 3);
    }

    public static byte[] createMailReadCommand() {
        return createData3(APP_MCU, MAIL_READ_MESSAGE);
    }

    public static byte[] createChatCommand() {
        return createData3(APP_MCU, CHAT_MESSAGE);
    }

    public static byte[] createSearchDeviceCommand() {
        return createData3(APP_MCU, SEARCH_DEVICE);
    }

    public static byte[] createCallMissedCommand() {
        return createData3(APP_MCU, MISSED_CALL);
    }

    public static byte[] createCallMissedReadedCommand() {
        return createData3(APP_MCU, MISSED_CALL_READED);
    }

    public static byte[] createZeroAlignment() {
        return createData3(2, ZERO_ALIGNMENT);
    }

    /**
     * Command 2 with argument 0x17 gives 02 17 19.
     */
    public static byte[] createPrid() {
        return createData3(2, 0x17);
    }

    /**
     * Only the low byte of light, and of status below, is sent.
     */
    public static byte[] createLight(int light) {
        return createData3(SET_LIGHT, light);
    }

    public static byte[] creategray(int status) {
        return createData3(SET_GRAY, status);
    }

    /**
     * Command 37 (0x25) with startStop as the argument.
     */
    public static byte[] createCamera(int startStop) {
        return createData3(37, startStop);
    }
    public static byte[] createelectric() {
        return createData3(ELECTRIC, 1);
    }

    /**
     * Argument 8 when what is true, 9 when it is false.
     */
    public static byte[] createALARMWhenDisconnect(boolean what) {
        return createData3(APP_MCU, what ? ALARM_ON_DISCONNECT : ALARM_OFF_DISCONNECT);
    }

    public static byte[] createShenWhenDisconnect(boolean what) {
        if (what) {
            return createData3(28, 1);
        }
        return createData3(28, 0);
    }

    /**
     * The nine content bytes are not in parameter order: zone, hour, minute, isMonday, isMesure,
     * isSet, eventTime, isSat, isSun, each cut to one byte.
     */
    public static byte[] createTimeAlertCommand(int hourOfDay, int minute, int timeZone, int isMesure, int isSet,int isMonday,int isSat,int isSun, int eventTime) {
        byte[] content = new byte[9];
        content[0] = (byte) (timeZone & 0xFF);
        content[1] = (byte) (hourOfDay & 0xFF);
        content[2] = (byte) (minute & 0xFF);
        content[3] = (byte) (isMonday & 0xFF);
        content[4] = (byte) (isMesure & 0xFF);
        content[5] = (byte) (isSet & 0xFF);
        content[6] = (byte) (eventTime & 0xFF);
        content[7] = (byte) (isSat & 0xFF);
        content[8] = (byte) (isSun & 0xFF);

        return createData(EVT_TIME_ALERT, content);
    }

    /**
     * Lengths 3, 20 and 10 go to the matching APP_DOWN characteristic. Any other length returns
     * without writing or reporting anything. A null packet throws NullPointerException at the
     * logging call, since it reads bytes.length first.
     */
    public static void sendCommandOnBle(BleDevice device, byte[] bytes) {

        printBytes(bytes, bytes.length);
        UUID char_uuid = APP_DOWN_3_UUID;

        // the characteristic is chosen by packet length
        switch(bytes.length){
            case 3: char_uuid=  APP_DOWN_3_UUID;
                break;
            case 20: char_uuid=  APP_DOWN_20_UUID;
                break;
            case 10:char_uuid=APP_DOWN_10_UUID;
                break;
            default:
                return;

        }

        Log.w("blecommand", "send a command to mcu");
        device.writeCharacteristic(SERVICE_UUID, char_uuid, bytes);

    }

    /**
     * This byte sum wraps at 256, so it matches both createData's low-byte checksum and
     * createData3's byte addition.
     */
    private static byte calcChecksum(byte[] src, int start, int len) {
        byte result = 0;
        for (int i = 0; i < len; i++) {
            result += src[start + i];
        }
        return result;
    }

    /**
     * Returns null when the packet is empty or fails its check. Frames starting with 0x40 or 0x24
     * yield the command plus content. Any 3-byte packet yields command and argument; this test
     * runs before the 0x24 test, so a 3-byte packet starting with 0x24 takes the short path.
     * Packets starting with 0x13 or 0x15 are returned whole once their last-byte sum checks out.
     */
    public static byte[] unpackBleData(byte[] data) {
        Log.i("cmd", Arrays.toString(data));
        if (data == null || data.length == 0) {
            return null;
        }
        if (data[0] == 0x40) {
            if (!isFramedLengthValid(data)) {
                return null;
            }
            int receiveLength = data[1] & 0xFF;
            // With length byte L, the checksum sits at index L+1 and covers indexes 2 to L.
            // Example: 24 05 06 01 02 03 0C has L = 5 and checksum 0x0C = 6+1+2+3, giving payload
            // 06 01 02 03.
            if (data[receiveLength + 1] != calcChecksum(data, 2, receiveLength - 1)) {
                return null;
            }
            byte[] payload = new byte[receiveLength - 1];
            System.arraycopy(data, 2, payload, 0, receiveLength - 1);
            return payload;

        } else if (data.length == 3) {
            if (data[2] != calcChecksum(data, 0, 2)) {
                return null;
            }
            byte[] payload = new byte[2];
            System.arraycopy(data, 0, payload, 0, 2);
            return payload;

        } else if (data[0] == 36) {

            if (!isFramedLengthValid(data)) {
                return null;
            }
            int receiveLength = data[1] & 0xFF;
            if (data[receiveLength + 1] != calcChecksum(data, 2, receiveLength - 1)) {
                return null;
            }
            byte[] payload = new byte[receiveLength - 1];
            System.arraycopy(data, 2, payload, 0, receiveLength - 1);
            return payload;
        } else {
            if (data[0] == 19 || data[0] == 21) {
                System.out.println("sysou+mm" + Arrays.toString(data));

                // Here the checksum is the last byte and covers every byte before it, the first
                // byte included.
                if (data[data.length - 1] == calcChecksum(data, 0, data.length - 1)) {
                    return data;
                }
                return null;
            }

            return null;
        }

    }

    /**
     * Ensures index 1 and the checksum index L+1 lie inside the array, and that the payload length
     * L-1 is not negative.
     */
    private static boolean isFramedLengthValid(byte[] data) {
        if (data.length < 2) {
            return false;
        }
        int receiveLength = data[1] & 0xFF;
        return receiveLength >= 1 && receiveLength + 1 < data.length;
    }

    public static byte[] createChatReadCommand() {
        return createData3(APP_MCU, CHAT_READ_MESSAGE);
    }


    /**
     * length must not exceed packet.length; each byte prints as two hex digits.
     */
    public static void printBytes(byte[] packet, int length) {
        String temp = new String();
        for (int i = 0; i < length; ++i) {
            temp += String.format(" %02X  ", packet[i]);
        }
        Log.w("blecommand", "-- byte :[ " + temp + " ]");
    }

    /**
     * Keeps the low 16 bits, high byte first, so 300 gives {0x01, 0x2C}.
     */
    private static byte[] getIntToTwoChar(int integer) {
        byte[] twoChars = new byte[2];
        twoChars[1] = (byte) (integer & 0xFF);
        twoChars[0] = (byte) (integer >> 8);
        return twoChars;
    }

    /**
     * Same two-byte, high-first layout as getIntToTwoChar, taken from a long.
     */
    private static byte[] getLongToTwoChar(long longValue) {
        byte[] twoChars = new byte[2];
        twoChars[1] = (byte) (0xFF & longValue);
        twoChars[0] = (byte) (longValue >> 8);
        return twoChars;
    }


}
