package com.valretia.chatjim.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valretia.chatjim.classes.Message;
import com.valretia.chatjim.classes.Pv;
import com.valretia.chatjim.classes.User;

import java.util.ArrayList;

/**
 * Wraps one SQLiteDatabase from DatabaseHelper. open() must run before any other method; until
 * then database is null and every call throws NullPointerException.
 */
public class DatabaseHandler {

    final private String TAG = "DatabaseHandler";

    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    /**
     * Constructor
     *
     * @param context
     */
    public DatabaseHandler(Context context) {
        dbHelper = new DatabaseHelper(context);
        Log.i(TAG, "Object created.");
    }

    /**
     * Opening can fail with an SQLException.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * database keeps its old reference after this, so call open() again before any further use.
     */
    public void close() {
        dbHelper.close();
    }

    private static final String COLUMN_PV_USERID = "userid";
    private static final String COLUMN_PV_NAME = "name";
    private static final String COLUMN_PV_PICLINK = "piclink";

    /**
     * These names must match the DatabaseHelper schema. The cursorTo* methods read columns by
     * position, not by these names.
     */
    static final String USERS_USERNAM = "username";
    static final String USERS_GENDER = "gender";
    static final String USERS_AGE = "age";
    static final String USERS_CITY = "city";
    static final String USERS_SERVERID = "serverid";
    static final String USERS_NODEID = "nodeid";
    static final String USERS_PICLINK = "piclink";
    static final String USERS_PREMIUM = "premium";

    static final String MESSAGE_USERID = "userid";
    static final String MESSAGE_SENDER = "sender";
    static final String MESSAGE_MESSAGE = "message";
    static final String MESSAGE_REFID = "refid";
    static final String MESSAGE_STATUS = "status";
    static final String MESSAGE_RANDOM = "random";
    static final String MESSAGE_LIKE1 = "like1";
    static final String MESSAGE_TIME1 = "time1";
    static final String MESSAGE_TYPE1 = "type1";
    static final String MESSAGE_MSGID = "msgid";


    static final String PV_NAME = "name";
    static final String PV_PICLINK = "piclink";
    static final String PV_USERID = "userid";

    static final String BLOCK_USERID = "userid";

    /**
     * Insert new record into the database.
     *
     * @param user user object
     */
    public void insertRow(User user) {

        ContentValues newRow = new ContentValues();
        // Nothing checks for an existing serverid, so inserting twice gives two rows that the
        // serverid lookups both see.
        newRow.put(USERS_USERNAM, user.getUserName());
        newRow.put(USERS_GENDER, user.getGender());
        newRow.put(USERS_AGE, user.getAge());
        newRow.put(USERS_CITY, user.getCity());
        newRow.put(USERS_SERVERID, user.getServerId());
        newRow.put(USERS_NODEID, user.getNodeId());
        newRow.put(USERS_PICLINK, user.getPiclink());
        newRow.put(USERS_PREMIUM, user.getPremium());


        // The empty nullColumnHack only matters for an empty row, which cannot happen here. The
        // returned row id (-1 on error) is not used.
        database.insert(dbHelper.getTableNameUsers(), "", newRow);
    }

    /**
     * Insert new record into the database.
     *
     * @param userid userid
     */
    public void insertRowBlock(String userid) {

        ContentValues newRow = new ContentValues();
        newRow.put(BLOCK_USERID, userid);

        // Duplicates are allowed, so getCountOfBlockUserId can return more than 1.
        database.insert(dbHelper.getTableNameBlock(), "", newRow);
    }

    /**
     * Insert new record into the database if none exists for the pv's user id.
     *
     * @param pv pv object
     */
    public void insertRowPv(Pv pv) {


        // Inserts only when no pv row has this userid; an existing row is left unchanged.
        // String.valueOf turns a null id into the text "null", so it matches rows holding that
        // text, not NULL rows.
        Cursor cursor_count = database.rawQuery(
                "select  *  from " + dbHelper.getTableNamePv()
                        + "  where " + PV_USERID + " = ?", new String[]{String.valueOf(pv.getUserId())});

        int count = cursor_count.getCount();
        cursor_count.close();

        if (count < 1) {
            ContentValues newRow = new ContentValues();
            newRow.put(PV_USERID, pv.getUserId());
            newRow.put(PV_NAME, pv.getName());
            newRow.put(PV_PICLINK, pv.getPicLink());


            database.insert(dbHelper.getTableNamePv(), "", newRow);

        }
    }

    /**
     * Insert new record into the database.
     *
     * @param message message object
     */
    public void insertRow(Message message) {

        ContentValues newRow = new ContentValues();
        newRow.put(MESSAGE_MSGID, message.getMsgId());
        newRow.put(MESSAGE_USERID, message.getUserId());
        newRow.put(MESSAGE_SENDER, message.getSender());
        newRow.put(MESSAGE_MESSAGE, message.getMessage1());
        newRow.put(MESSAGE_REFID, message.getRefId());
        newRow.put(MESSAGE_STATUS, message.getStatus());
        newRow.put(MESSAGE_RANDOM, message.getRandom());
        newRow.put(MESSAGE_LIKE1, message.getLike1());
        newRow.put(MESSAGE_TIME1, message.getTime1());
        newRow.put(MESSAGE_TYPE1, message.getType1());


        // msgid is not checked for uniqueness. Duplicate msgids become separate rows, and the
        // msgid-based update and delete then affect all of them.
        database.insert(dbHelper.getTableNameMessages(), "", newRow);
    }

    /**
     * Update the status of a message.
     *
     * @param msgid  messageId that should be updated.
     * @param status new status.
     */
    public void updateMassageStatus(String msgid, String status) {
        ContentValues newRow = new ContentValues();
        newRow.put(MESSAGE_STATUS, status);

        // Updates every row with this msgid, or none if the msgid is unknown.
        database.update(dbHelper.getTableNameMessages(),
                newRow, MESSAGE_MSGID + "=?",
                new String[]{String.valueOf(msgid)});
    }

    /**
     * Set status "4" on all messages of a user with sender "1".
     *
     * @param userid user id whose messages should be updated.
     */
    public void updateMassageStatusReadAll(String userid) {
        ContentValues newRow = new ContentValues();
        newRow.put(MESSAGE_STATUS, "4");

        database.update(dbHelper.getTableNameMessages(),
                newRow, MESSAGE_USERID + " = ? and " + MESSAGE_SENDER + " = '1' ",
                new String[]{String.valueOf(userid)});
    }


    /**
     * Set status "2" on all messages of a user with sender "0".
     *
     * @param userid
     */
    public void updateAllMassageStatus(String userid) {
        ContentValues newRow = new ContentValues();
        newRow.put(MESSAGE_STATUS, "2");

        database.update(dbHelper.getTableNameMessages(),
                newRow, MESSAGE_USERID + "=? and " + MESSAGE_SENDER + " = '0'",
                new String[]{String.valueOf(userid)});
    }


    /**
     * Update the like value of a message.
     *
     * @param msgid messageId that should be updated.
     * @param like  like
     */
    public void updateMassageLike1(String msgid, String like) {
        ContentValues newRow = new ContentValues();
        newRow.put(MESSAGE_LIKE1, like);

        database.update(dbHelper.getTableNameMessages(),
                newRow, MESSAGE_MSGID + "=?",
                new String[]{String.valueOf(msgid)});
    }

    /**
     * Update the pv record with the pv's user id.
     *
     * @param pv pv object.
     */
    public void updatePv(Pv pv) {
        ContentValues newRow = new ContentValues();
        newRow.put(PV_USERID, pv.getUserId());
        newRow.put(PV_NAME, pv.getName());
        newRow.put(PV_PICLINK, pv.getPicLink());


        // The row is matched on the same userid that is written back, so this cannot move a pv to
        // a new userid. An unknown userid updates nothing.
        database.update(dbHelper.getTableNamePv(),
                newRow, PV_USERID + "=?",
                new String[]{String.valueOf(pv.getUserId())});
    }

    /**
     * Update the user record with the user's server id.
     *
     * @param user user object.
     */
    public void updateUser(User user) {
        ContentValues newRow = new ContentValues();
        newRow.put(USERS_USERNAM, user.getUserName());
        newRow.put(USERS_GENDER, user.getGender());
        newRow.put(USERS_AGE, user.getAge());
        newRow.put(USERS_CITY, user.getCity());
        newRow.put(USERS_SERVERID, user.getServerId());
        newRow.put(USERS_NODEID, user.getNodeId());
        newRow.put(USERS_PICLINK, user.getPiclink());
        newRow.put(USERS_PREMIUM, user.getPremium());

        // Keyed on the same serverid that is written, so the serverid itself cannot be changed
        // here. An unknown serverid updates nothing.
        database.update(dbHelper.getTableNameUsers(),
                newRow, USERS_SERVERID + "=?",
                new String[]{String.valueOf(user.getServerId())});
    }

    /**
     * Delete pv rows by user id.
     *
     * @param userid User Id
     */
    public void deleteRowPvByUserId(String userid) {
        database.delete(dbHelper.getTableNamePv(),
                PV_USERID + " = ?", new String[]{String.valueOf(userid)});
    }

    /**
     * Delete user rows by username.
     *
     * @param username user's username
     */
    public void deleteRowByUserName(String username) {
        database.delete(dbHelper.getTableNameUsers(),
                USERS_USERNAM + " = ?", new String[]{String.valueOf(username)});
    }

    /**
     * Delete user rows by server id.
     *
     * @param serverid user's serverid
     */
    public void deleteRowByUserId(String serverid) {
        database.delete(dbHelper.getTableNameUsers(),
                USERS_SERVERID + " = ?", new String[]{String.valueOf(serverid)});
    }

    /**
     * Delete block rows by user id.
     *
     * @param userid user's userid BLOCK
     */
    public void deleteRowBlockByUserId(String userid) {
        database.delete(dbHelper.getTableNameBlock(),
                BLOCK_USERID + " = ?", new String[]{String.valueOf(userid)});
    }

    /**
     * Delete a message by message id.
     *
     * @param msgid messageId
     */
    public void deleteRowMessage(String msgid) {
        database.delete(dbHelper.getTableNameMessages(),
                MESSAGE_MSGID + " = ?", new String[]{String.valueOf(msgid)});
    }

    /**
     * Delete all public messages (type1 "9").
     */
    public void deletePublicMessage() {
        database.delete(dbHelper.getTableNameMessages(),
                MESSAGE_TYPE1 + " = '9'", null);
    }

    /**
     * Delete all messages of a user.
     *
     * @param userid user's userid
     */
    public void deleteRowMessageByUserId(String userid) {
        database.delete(dbHelper.getTableNameMessages(),
                MESSAGE_USERID + " = ?", new String[]{String.valueOf(userid)});
        database.delete(dbHelper.getTableNameMessages(),
                MESSAGE_USERID + " = ?", new String[]{String.valueOf(userid)});
    }

    /**
     * Delete all users.
     */
    public void clearDataBase() {
        // Only rows with a positive row id are removed, and the table itself stays.
        database.delete(dbHelper.getTableNameUsers(),
                dbHelper.getRowIdUsers() + " > 0", null);
    }

    /**
     * Delete all messages.
     */
    public void clearDataBaseMessages() {
        database.delete(dbHelper.getTableNameMessages(),
                dbHelper.getRowIdMessages() + " > 0", null);
    }



    /**
     * Get all users from database
     *
     * @return
     */
    public ArrayList<User> getAllUsers() {
        ArrayList<User> allRows = new ArrayList<User>();
        // Select All Query
        String selectQuery = "select * from " + dbHelper.getTableNameUsers();

        Cursor cursor = database.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        cursor.moveToFirst();

        // On an empty table moveToFirst fails and the cursor is already after last, so the loop is
        // skipped and an empty list is returned.
        while (!cursor.isAfterLast()) {
            User User = cursorToUser(cursor);
            allRows.add(User);
            cursor.moveToNext();
        }
        cursor.close();

        return allRows;
    }

    /**
     * Get all pvs from database
     *
     * @return
     */
    public ArrayList<Pv> getAllPvs() {
        ArrayList<Pv> allRows = new ArrayList<Pv>();
        String selectQuery = "select * from " + dbHelper.getTableNamePv();

        Cursor cursor = database.rawQuery(selectQuery, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Pv Pv = cursorToPv(cursor);
            allRows.add(Pv);
            cursor.moveToNext();
        }
        cursor.close();

        return allRows;
    }

    /**
     * Get the distinct user ids that have messages
     *
     * @return
     */
    public ArrayList<String> getPvUsers() {
        ArrayList<String> allRows = new ArrayList<String>();
        // Select All Query
        String selectQuery = "SELECT DISTINCT " + MESSAGE_USERID + " from " + dbHelper.getTableNameMessages();

        Cursor cursor = database.rawQuery(selectQuery, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            String userid = cursor.getString(0);
            allRows.add(userid);
            cursor.moveToNext();
        }
        cursor.close();
        return allRows;
    }

    /**
     * Get a user by server id.
     *
     * @return
     */
    public User getUserByUserId(String serverid) {

        Cursor cursor = database.rawQuery(
                "select  *  from " + dbHelper.getTableNameUsers()
                        + "  where " + USERS_SERVERID + " = ? ", new String[]{String.valueOf(serverid)});
        int count = cursor.getCount();
        // There must be a match. With no row, moveToFirst fails and cursorToUser throws. With
        // several rows, the first is returned.
        cursor.moveToFirst();
        User User = cursorToUser(cursor);
        cursor.close();
        return User;
    }

    /**
     * Count users with a server id.
     *
     * @return
     */
    public int getCountUserByUserId(String serverid) {

        Cursor cursor_count = database.rawQuery(
                "select  *  from " + dbHelper.getTableNameUsers()
                        + "  where " + USERS_SERVERID + " = ? ", new String[]{String.valueOf(serverid)});

        // 0 means no such user. Values above 1 are possible because inserts allow duplicates.
        int count = cursor_count.getCount();
        cursor_count.close();

        return count;
    }

    /**
     * Get a message by message id.
     *
     * @return
     */
    public Message getMassageByMsgId(String msgid) {

        Cursor cursor = database.rawQuery(
                "select  *  from " + dbHelper.getTableNameMessages()
                        + "  where " + MESSAGE_MSGID + " = ? ", new String[]{String.valueOf(msgid)});


        cursor.moveToFirst();

        Message Message = cursorToMessage(cursor);
        cursor.close();
        return Message;
    }

    /**
     * Whether exactly one user with the server id exists.
     *
     * @return
     */
    public boolean getIsUserOnlineByUserId(String serverid) {

        Cursor cursor_count = database.rawQuery(
                "select  *  from " + dbHelper.getTableNameUsers()
                        + "  where " + USERS_SERVERID + " = ? ", new String[]{String.valueOf(serverid)});

        int count = cursor_count.getCount();
        cursor_count.close();

        // Returns false both when there is no match and when there are duplicates (count 2 or
        // more).
        if (count == 1) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Get the latest message of a user.
     *
     * @return
     */
    public Message getLastMassageByUserId(String userid) {

        // Latest means highest row id, i.e. last inserted, not latest time1. Throws if the user
        // has no messages.
        Cursor cursor = database.rawQuery(
                "select  *  from " + dbHelper.getTableNameMessages()
                        + "  where " + MESSAGE_USERID + " = ? ORDER BY " + dbHelper.getRowIdMessages() + " DESC",
                new String[]{String.valueOf(userid)});
        cursor.moveToFirst();

        Message Message = cursorToMessage(cursor);
        cursor.close();
        return Message;
    }

    /**
     * Get the message id of the latest message.
     *
     * @return
     */
    public String getLastMsgId() {

        // Throws if the messages table is empty.
        Cursor cursor = database.rawQuery(
                "select  *  from " + dbHelper.getTableNameMessages()
                        + " ORDER BY " + dbHelper.getRowIdMessages() + " DESC LIMIT 1", null);
        cursor.moveToFirst();

        Message Message = cursorToMessage(cursor);
        cursor.close();
        return Message.getMsgId();
    }


    /**
     * Get the 10 latest messages
     *
     * @return
     */
    public ArrayList<Message> get10LastMassage() {
        ArrayList<Message> allRows = new ArrayList<Message>();
        // Newest first, so index 0 is the last inserted row. Fewer than 10 rows gives a shorter
        // list.
        Cursor cursor = database.rawQuery(
                "select  *  from " + dbHelper.getTableNameMessages()
                        + " ORDER BY " + dbHelper.getRowIdMessages() + " DESC LIMIT 10", null);

        // looping through all rows and adding to list
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Message Message = cursorToMessage(cursor);
            allRows.add(Message);
            cursor.moveToNext();
        }
        cursor.close();

        return allRows;
    }


    /**
     * Get a pv by user id.
     *
     * @return
     */
    public Pv getPvByUserId(String userid) {
        Cursor cursor = database.rawQuery(
                "select  *  from " + dbHelper.getTableNamePv()
                        + "  where " + PV_USERID + " = ?", new String[]{String.valueOf(userid)});
        // Throws if no pv row has this userid. With several rows, the first is returned.
        cursor.moveToFirst();

        Pv pv = cursorToPv(cursor);
        cursor.close();
        return pv;
    }

    /**
     * Count messages of a user with status "3".
     *
     * @return
     */
    public int getCountOfUnReadMassageByUserId(String userid) {
        // Only the text '3' counts. Rows set to "2" or "4" by the bulk updates are excluded, so
        // updateMassageStatusReadAll lowers this count.
        Cursor cursor_count = database.rawQuery(
                "select * " + " from " + dbHelper.getTableNameMessages()
                        + "  where " + MESSAGE_USERID + " = ? and "
                        + MESSAGE_STATUS + " = '3'", new String[]{String.valueOf(userid)});
        int count = cursor_count.getCount();
        cursor_count.close();

        return count;
    }

    /**
     * Count block rows of a user id.
     *
     * @return
     */
    public int getCountOfBlockUserId(String userid) {
        Cursor cursor_count = database.rawQuery(
                "select  *  from " + dbHelper.getTableNameBlock()
                        + "  where " + BLOCK_USERID + " = ? ", new String[]{String.valueOf(userid)});
        int count = cursor_count.getCount();
        cursor_count.close();
        return count;
    }

    /**
     * Count messages with a message id.
     *
     * @return
     */
    public int getCountPublicMsgByid(String msgid) {
        Cursor cursor_count = database.rawQuery(
                "select  *  from " + dbHelper.getTableNameMessages()
                        + "  where " + MESSAGE_MSGID + " = ? ", new String[]{String.valueOf(msgid)});
        int count = cursor_count.getCount();
        cursor_count.close();
        return count;
    }


    /**
     * The argument is matched against the userid column. Rows come in SQLite's default order.
     */
    public ArrayList<Message> getAllMessagesByUserName(String username) {

        ArrayList<Message> content = new ArrayList<Message>();

        Cursor cursor = database
                .rawQuery("SELECT * FROM " + dbHelper.getTableNameMessages()+
                        " WHERE "+MESSAGE_USERID+" = ?",new String[]{String.valueOf(username)});

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Message Message = cursorToMessage(cursor);
            content.add(Message);
            cursor.moveToNext();
        }
        cursor.close();
        return (content);
    }



    /**
     * Public means type1 '9', the same filter deletePublicMessage uses.
     */
    public ArrayList<Message> getAllPublicMessages() {

        ArrayList<Message> content = new ArrayList<Message>();

        Cursor cursor = database
                .rawQuery("SELECT * FROM " + dbHelper.getTableNameMessages()+
                        " WHERE "+MESSAGE_TYPE1+" = '9'",null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Message Message = cursorToMessage(cursor);
            content.add(Message);
            cursor.moveToNext();
        }
        cursor.close();
        return (content);
    }

    /**
     * With the help of Cursor, we break-down a row in a user object.
     *
     * @param cursor
     * @return
     */
    private User cursorToUser(Cursor cursor) {
        // Reads by position: 0 is the row id and 1..8 must follow the users column order.
        // Reordering the schema shifts every field without any error.
        User User = new User();
        User.setId(cursor.getLong(0));
        User.setUserName(cursor.getString(1));
        User.setGender(cursor.getString(2));
        User.setAge(cursor.getString(3));
        User.setCity(cursor.getString(4));
        User.setServerId(cursor.getString(5));
        User.setNodeId(cursor.getString(6));
        User.setPiclink(cursor.getString(7));
        User.setPremium(cursor.getString(8));
        return User;
    }

    /**
     * With the help of Cursor, we break-down a row in a message object.
     *
     * @param cursor
     * @return
     */
    private Message cursorToMessage(Cursor cursor) {
        // Positions 0..10 are the row id, then msgid, userid, sender, message, refid, status,
        // random, like1, time1 and type1. The table must keep this column order.
        Message Message = new Message();
        Message.setId(cursor.getLong(0));
        Message.setMsgId(cursor.getString(1));
        Message.setUserId(cursor.getString(2));
        Message.setSender(cursor.getString(3));
        Message.setMessage(cursor.getString(4));
        Message.setRefID(cursor.getString(5));
        Message.setStatus(cursor.getString(6));
        Message.setRandom(cursor.getString(7));
        Message.setLike1(cursor.getString(8));
        Message.setTime1(cursor.getString(9));
        Message.setType1(cursor.getString(10));
        return Message;
    }


    /**
     * With the help of Cursor, we break-down a row in a pv object.
     *
     * @param cursor
     * @return
     */
    private Pv cursorToPv(Cursor cursor) {
        // Positions 0..3 are the row id, userid, name and piclink, in the pv table's column order.
        Pv Pv = new Pv();
        Pv.setId(cursor.getLong(0));
        Pv.setUserId(cursor.getString(1));
        Pv.setName(cursor.getString(2));
        Pv.setPicLink(cursor.getString(3));
        return Pv;
    }
}
