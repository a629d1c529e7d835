/*
 * Builds and parses the text lines exchanged with the server, where fields are joined by "$" and
 * each line ends with "$$". Most builders write a command word first, then a time stamp or message
 * id, then the account, then KEY=VALUE fields; buildAck alone has no command word. Contact lists
 * are first flattened by formatContacts into a braced name:phone list, and the caller then strips
 * the spaces. extractField and parseGroupChat go the other way: they split an incoming line on "$"
 * and read fields by position or by key. No fields are held, so a fresh instance per call is
 * enough, as ServerConnection does.
 */
package com.jalriren.app.protocol;

import android.os.Build;

import com.jalriren.app.BaseApplication;
import com.jalriren.app.ui.entity.MessageEntity;
import com.jalriren.app.ui.entity.RemindEntity;
import com.jalriren.app.ui.entity.SystemContactsEntity;
import com.jalriren.app.util.PrefsHelper;
import com.jalriren.app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageBuilder {
    // Formats contacts as {name:phone,name:phone}; a leading "00" in a phone number becomes "+"
    private String formatContacts(ArrayList<SystemContactsEntity> contacts) {
        // "{}" is what a null or empty list yields, since the loop below never runs for size zero.
        String result = "{}";
        if (contacts != null) {
            // A single contact is both first and last, so it is closed here; the loop would
            // otherwise open it with "{" and end it with ",".
            if (contacts.size() == 1) {
                SystemContactsEntity contact = contacts.get(0);
                // The "00" prefix is rewritten on the entity itself, so the caller's list keeps
                // the "+" form afterwards; e.g. "0044123" becomes "+44123".
                if (contact.getPhone().startsWith("00")) {
                    contact.setPhone("+" + contact.getPhone().substring(2));
                }
                return "{" + contact.getName() + ":" + contact.getPhone() + "}";
            }
            // For two or more contacts, index 0 opens with "{" and ends in ",", middle ones add
            // "name:phone,", and the last adds "name:phone}"; e.g. Ann/1 and Bo/2 give
            // "{Ann:1,Bo:2}".
            for (int i = 0; i < contacts.size(); i++) {
                if (i == 0) {
                    SystemContactsEntity contact = contacts.get(0);
                    if (contact.getPhone().startsWith("00")) {
                        contact.setPhone("+" + contact.getPhone().substring(2));
                    }
                    StringBuilder builder = new StringBuilder();
                    builder.append("{");
                    builder.append(contact.getName());
                    builder.append(":");
                    builder.append(contact.getPhone());
                    builder.append(",");
                    result = builder.toString();
                } else if (i == contacts.size() - 1) {
                    SystemContactsEntity contact = contacts.get(i);
                    if (contact.getPhone().startsWith("00")) {
                        contact.setPhone("+" + contact.getPhone().substring(2));
                    }
                    StringBuilder builder = new StringBuilder();
                    builder.append(result);
                    builder.append(contact.getName());
                    builder.append(":");
                    builder.append(contact.getPhone());
                    builder.append("}");
                    result = builder.toString();
                } else {
                    SystemContactsEntity contact = contacts.get(i);
                    if (contact.getPhone().startsWith("00")) {
                        contact.setPhone("+" + contact.getPhone().substring(2));
                    }
                    StringBuilder builder = new StringBuilder();
                    builder.append(result);
                    builder.append(contact.getName());
                    builder.append(":");
                    builder.append(contact.getPhone());
                    builder.append(",");
                    result = builder.toString();
                }
            }
        }
        return result;
    }

    /**
     * Returns the current epoch time in milliseconds as a decimal string; callers pass it as tm,
     * which fills the id slot that parseGroupChat and ServerConnection read as field 1.
     */
    public String timeStamp() {
        StringBuilder sb = new StringBuilder();
        sb.append("");
        sb.append(System.currentTimeMillis());
        return sb.toString();
    }

    /**
     * Fields in order are msgId, userId, IMEI, ACTION, TIME, URL and NOTE; a null getter value is
     * appended as the text "null" by StringBuffer.
     */
    public String buildAlarm(RemindEntity remindEntity) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("alarm");
        buffer.append("$");
        buffer.append(remindEntity.getMsgId());
        buffer.append("$");
        buffer.append(remindEntity.getUserId());
        buffer.append("$");
        buffer.append("IMEI=");
        buffer.append(remindEntity.getImei());
        buffer.append("$");
        buffer.append("ACTION=");
        buffer.append(remindEntity.getAction());
        buffer.append("$");
        buffer.append("TIME=");
        buffer.append(remindEntity.getTime());
        buffer.append("$");
        buffer.append("URL=");
        buffer.append(remindEntity.getUrl());
        buffer.append("$");
        buffer.append("NOTE=");
        buffer.append(remindEntity.getRemark());
        buffer.append("$");
        // A reminder carries exactly one of DATE and WEEK: a non-empty date is sent and WEEK
        // omitted, and only an empty date lets WEEK through.
        if (!StringUtils.isEmpty(remindEntity.getDate())) {
            buffer.append("DATE=");
            buffer.append(remindEntity.getDate());
        } else {
            buffer.append("WEEK=");
            buffer.append(remindEntity.getWeek());
        }
        buffer.append("$$");
        return buffer.toString();
    }

    /**
     * Returns the third "$"-separated field, which in lines this class builds is the account or
     * user id; e.g. "alarm$17$u5$IMEI=9$$" gives "u5".
     */
    public String extractField(String message) {
        if (StringUtils.isEmpty(message)) {
            return null;
        }
        // split takes a regex, hence the escaped "$"; the trailing empty strings from the closing
        // "$$" are dropped and never count toward the length.
        String[] parts = message.split("\\$");
        // A line with fewer than three fields, such as "logout$17", yields null rather than an
        // index error.
        if (parts == null || parts.length <= 2) {
            return null;
        }
        return parts[2];
    }

    /**
     * Heartbeat line whose last field is the fixed platform name "android".
     */
    public String buildHeartbeat(String tm, String account) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("heartbeat");
        buffer.append("$");
        buffer.append(tm);
        buffer.append("$");
        buffer.append(account);
        buffer.append("$");
        buffer.append("android");
        buffer.append("$$");
        return buffer.toString();
    }

    /**
     * Starts directly with tm rather than a command word, puts id in the third field and ends with
     * a fixed ACK=200.
     */
    public String buildAck(String tm, String account, String id) {
        StringBuffer buffer = new StringBuffer();
        PrefsHelper.getInstance(BaseApplication.getInstance());
        buffer.append(tm);
        buffer.append("$");
        buffer.append(account);
        buffer.append("$");
        buffer.append(id);
        buffer.append("$");
        buffer.append("ACK=");
        buffer.append("200");
        buffer.append("$$");
        return buffer.toString();
    }

    /**
     * timeLength is appended as a decimal long and times goes under TIMESTAMP, separate from the
     * tm id in field two; parseGroupChat reads these same keys back.
     */
    public String buildGroupChat(String tm, String account, String imei, long timeLength, String url, String times) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("groupchat");
        buffer.append("$");
        buffer.append(tm);
        buffer.append("$");
        buffer.append(account);
        buffer.append("$");
        buffer.append("IMEI=");
        buffer.append(imei);
        buffer.append("$");
        buffer.append("TIMELENGTH=");
        buffer.append(timeLength);
        buffer.append("$");
        buffer.append("URL=");
        buffer.append(url);
        buffer.append("$");
        buffer.append("TIMESTAMP=");
        buffer.append(times);
        buffer.append("$$");
        return buffer.toString();
    }

    /**
     * action is sent as given under ONOFF; no check is made on its value.
     */
    public String buildHarass(String tm, String account, String imei, String action) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("harass");
        buffer.append("$");
        buffer.append(tm);
        buffer.append("$");
        buffer.append(account);
        buffer.append("$");
        buffer.append("IMEI=");
        buffer.append(imei);
        buffer.append("$");
        buffer.append("ONOFF=");
        buffer.append(action);
        buffer.append("$$");
        return buffer.toString();
    }

    public String buildSetSys(String tm, String account, String imei, String volume, String time) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("setsys");
        buffer.append("$");
        buffer.append(tm);
        buffer.append("$");
        buffer.append(account);
        buffer.append("$");
        buffer.append("IMEI=");
        buffer.append(imei);
        // VOL and DATETIME are each added only when non-empty, each with its own leading "$"; e.g.
        // volume "5" and an empty time give "...IMEI=x$VOL=5$$".
        if (!StringUtils.isEmpty(volume)) {
            buffer.append("$");
            buffer.append("VOL=");
            buffer.append(volume);
        }
        if (!StringUtils.isEmpty(time)) {
            buffer.append("$");
            buffer.append("DATETIME=");
            buffer.append(time);
        }
        buffer.append("$$");
        return buffer.toString();
    }

    public String buildDelPhone(String tm, String account, String imei, ArrayList<SystemContactsEntity> phones) {
        // Spaces are stripped from the whole braced list, names included, so "Ann Lee" is sent as
        // "AnnLee".
        String phoneNums = formatContacts(phones).replace(" ", "");
        StringBuffer buffer = new StringBuffer();
        buffer.append("delphone");
        buffer.append("$");
        buffer.append(tm);
        buffer.append("$");
        buffer.append(account);
        buffer.append("$");
        buffer.append("IMEI=");
        buffer.append(imei);
        buffer.append("$");
        buffer.append("PHONENUM=");
        buffer.append(phoneNums);
        buffer.append("$$");
        return buffer.toString();
    }

    /**
     * Turns an incoming groupchat or photomsg line into a MessageEntity, or returns null when the
     * line is empty, has another prefix, or any step throws.
     */
    public MessageEntity parseGroupChat(String message) {
        MessageEntity messageEntity = null;
        try {
            if (!StringUtils.isEmpty(message) && (message.startsWith("groupchat") || message.startsWith("photomsg"))) {
                String[] parts = message.split("\\$");
                String from = "";
                if (parts != null && parts.length > 0) {
                    // Field 1 is the message id; a line with no "$" splits into one part, so this
                    // index throws and the catch turns it into a null result.
                    String msgId = parts[1];
                    HashMap fields = new HashMap();
                    String timestamp = "";
                    // Every part that contains "=" becomes a map entry, and a later duplicate key
                    // overwrites an earlier one.
                    for (int i = 0; i < parts.length; i++) {
                        if (parts[i].contains("=")) {
                            String[] keyValue = parts[i].split("=", 2);
                            // The value is everything after the first '=', e.g. "URL=a?x=1&y=2" gives "a?x=1&y=2".
                            if (keyValue.length > 1) {
                                fields.put(keyValue[0], keyValue[1]);
                            }
                        }
                    }
                    // The sender comes from a lowercase "from" key and stays empty when it is
                    // absent, while a missing IMEI or URL stays null.
                    if (fields.containsKey("from")) {
                        from = (String) fields.get("from");
                    }
                    String imei = (String) fields.get("IMEI");
                    long timeLength = 0;
                    // An empty or missing TIMELENGTH leaves 0; a non-numeric one throws
                    // NumberFormatException, and the whole parse then yields null.
                    if (fields.containsKey("TIMELENGTH") && !StringUtils.isEmpty((String) fields.get("TIMELENGTH"))) {
                        timeLength = Long.parseLong((String) fields.get("TIMELENGTH"));
                    }
                    String url = (String) fields.get("URL");
                    if (fields.containsKey("TIMESTAMP")) {
                        timestamp = (String) fields.get("TIMESTAMP");
                    }
                    // Values the line does not carry are filled with fixed arguments: an empty
                    // string, "audio", zeros and 1.
                    MessageEntity entity = new MessageEntity(msgId, imei, from, url, "", "audio", 0, 0, timeLength, 1, timestamp);
                    messageEntity = entity;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messageEntity;
    }

    /**
     * Do-not-disturb line: ONOFF comes from the entity's action, TIMEFRAME from its time, and WEEK
     * is always sent.
     */
    public String buildSetDnd(RemindEntity remindEntity) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("setdnd");
        buffer.append("$");
        buffer.append(remindEntity.getMsgId());
        buffer.append("$");
        buffer.append(remindEntity.getUserId());
        buffer.append("$");
        buffer.append("IMEI=");
        buffer.append(remindEntity.getImei());
        buffer.append("$");
        buffer.append("ONOFF=");
        buffer.append(remindEntity.getAction());
        buffer.append("$");
        buffer.append("WEEK=");
        buffer.append(remindEntity.getWeek());
        buffer.append("$");
        buffer.append("TIMEFRAME=");
        buffer.append(remindEntity.getTime());
        buffer.append("$");
        buffer.append("$$");
        return buffer.toString();
    }

    /**
     * USERTYPE is fixed at 0; PHONETYPE joins the device manufacturer and model with a space, so
     * unlike the contact builders this line can contain one.
     */
    public String buildLogin(String tm, String account) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("login");
        buffer.append("$");
        buffer.append(tm);
        buffer.append("$");
        buffer.append(account);
        buffer.append("$");
        buffer.append("USERTYPE=");
        buffer.append("0");
        buffer.append("$");
        buffer.append("PHONETYPE=");
        buffer.append(Build.MANUFACTURER);
        buffer.append(" ");
        buffer.append(Build.MODEL);
        buffer.append("$$");
        return buffer.toString();
    }

    public String buildGetAddress(String tm, String account, String imei) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("getaddress");
        buffer.append("$");
        buffer.append(tm);
        buffer.append("$");
        buffer.append(account);
        buffer.append("$");
        buffer.append("IMEI=");
        buffer.append(imei);
        buffer.append("$$");
        return buffer.toString();
    }

    /**
     * mode is sent unchecked under MODE.
     */
    public String buildSetWorkMode(String tm, String account, String imei, String mode) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("setworkmode");
        buffer.append("$");
        buffer.append(tm);
        buffer.append("$");
        buffer.append(account);
        buffer.append("$");
        buffer.append("IMEI=");
        buffer.append(imei);
        buffer.append("$");
        buffer.append("MODE=");
        buffer.append(mode);
        buffer.append("$$");
        return buffer.toString();
    }

    public String buildSetPhone(String tm, String account, String imei, ArrayList<SystemContactsEntity> phones) {
        // Same layout and space stripping as buildDelPhone, under the setphone command.
        String phoneNums = formatContacts(phones).replace(" ", "");
        StringBuffer buffer = new StringBuffer();
        buffer.append("setphone");
        buffer.append("$");
        buffer.append(tm);
        buffer.append("$");
        buffer.append(account);
        buffer.append("$");
        buffer.append("IMEI=");
        buffer.append(imei);
        buffer.append("$");
        buffer.append("PHONENUM=");
        buffer.append(phoneNums);
        buffer.append("$$");
        return buffer.toString();
    }

    /**
     * Shortest line: no KEY=VALUE fields, only tm and account.
     */
    public String buildLogout(String tm, String account) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("logout");
        buffer.append("$");
        buffer.append(tm);
        buffer.append("$");
        buffer.append(account);
        buffer.append("$$");
        return buffer.toString();
    }

    /**
     * The device id goes under the key USER here, not IMEI.
     */
    public String buildGetState(String tm, String account, String imei) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("getstate");
        buffer.append("$");
        buffer.append(tm);
        buffer.append("$");
        buffer.append(account);
        buffer.append("$");
        buffer.append("USER=");
        buffer.append(imei);
        buffer.append("$$");
        return buffer.toString();
    }

    public String buildSos(String tm, String account, String imei, ArrayList<SystemContactsEntity> ecs) {
        // Emergency contacts go through the same formatting and space stripping as buildSetPhone.
        String contactsText = formatContacts(ecs);
        StringBuffer buffer = new StringBuffer();
        String phoneNums = contactsText.replace(" ", "");
        buffer.append("sos");
        buffer.append("$");
        buffer.append(tm);
        buffer.append("$");
        buffer.append(account);
        buffer.append("$");
        buffer.append("IMEI=");
        buffer.append(imei);
        buffer.append("$");
        buffer.append("PHONENUM=");
        buffer.append(phoneNums);
        buffer.append("$$");
        return buffer.toString();
    }

    public String buildPowerOff(String tm, String account, String imei) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("poweroff");
        buffer.append("$");
        buffer.append(tm);
        buffer.append("$");
        buffer.append(account);
        buffer.append("$");
        buffer.append("IMEI=");
        buffer.append(imei);
        buffer.append("$$");
        return buffer.toString();
    }

    public String buildReset(String tm, String account, String imei) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("reset");
        buffer.append("$");
        buffer.append(tm);
        buffer.append("$");
        buffer.append(account);
        buffer.append("$");
        buffer.append("IMEI=");
        buffer.append(imei);
        buffer.append("$$");
        return buffer.toString();
    }

    /**
     * The account value is repeated as PHONENUM, so the number sent is the sender's own account.
     */
    public String buildSetAdmin(String tm, String account, String imei) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("setadmin");
        buffer.append("$");
        buffer.append(tm);
        buffer.append("$");
        buffer.append(account);
        buffer.append("$");
        buffer.append("IMEI=");
        buffer.append(imei);
        buffer.append("$");
        buffer.append("PHONENUM=");
        buffer.append(account);
        buffer.append("$$");
        return buffer.toString();
    }

    /**
     * Same three-field layout as buildPowerOff and buildReset, differing only in the command word.
     */
    public String buildTakePhoto(String tm, String account, String imei) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("takephoto");
        buffer.append("$");
        buffer.append(tm);
        buffer.append("$");
        buffer.append(account);
        buffer.append("$");
        buffer.append("IMEI=");
        buffer.append(imei);
        buffer.append("$$");
        return buffer.toString();
    }
}
