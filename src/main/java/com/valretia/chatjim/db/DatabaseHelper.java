/*
 * Creates and upgrades a local SQLite database with four tables: users, messages, pv and block.
 * Each table has an autoincrementing "_id" primary key. The CREATE statements are built once from
 * the column constants, and onCreate runs them in a fixed order. onUpgrade drops all four tables
 * and rebuilds them, so any version change discards every stored row. Public getters give callers
 * the table names and the row-id column for building their own queries.
 */
package com.valretia.chatjim.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * File name passed to SQLiteOpenHelper. The database is opened and created lazily, on the
     * first getReadableDatabase or getWritableDatabase call.
     */
    private static final String DATABASE_NAME = "db_app_chat";
    private static final String TABLE_NAME_USERS = "users";
    private static final String TABLE_NAME_MESSAGES = "messages";
    private static final String TABLE_NAME_PV = "pv";
    private static final String TABLE_NAME_BLOCK = "block";

    /**
     * Every users column except the key is TEXT, including age, so values are stored and compared
     * as strings.
     */
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_USERNAME = "username";
    private static final String COLUMN_GENDER = "gender";
    private static final String COLUMN_AGE = "age";
    private static final String COLUMN_CITY = "city";
    private static final String COLUMN_SERVERID = "serverid";
    private static final String COLUMN_NODEID = "nodeid";
    private static final String COLUMN_PICLINK = "piclink";
    private static final String COLUMN_PREMIUM = "premium";

    /**
     * In messages, msgid, userid, status, random, like1 and time1 are INTEGER, while sender,
     * message, refid and type1 are TEXT.
     */
    private static final String COLUMNM_ID = "_id";
    private static final String COLUMNM_MSGID = "msgid";
    private static final String COLUMNM_USERID = "userid";
    private static final String COLUMNM_SENDER = "sender";
    private static final String COLUMNM_MESSAGE = "message";
    private static final String COLUMNM_REFID = "refid";
    private static final String COLUMNM_STATUS = "status";
    private static final String COLUMNM_RANDOM = "random";
    private static final String COLUMNM_LIKE1 = "like1";
    private static final String COLUMNM_TIME1 = "time1";
    private static final String COLUMNM_TYPE1 = "type1";

    private static final String COLUMN_PV_ID = "_id";
    private static final String COLUMN_PV_USERID = "userid";
    private static final String COLUMN_PV_NAME = "name";
    private static final String COLUMN_PV_PICLINK = "piclink";
    
    private static final String COLUMN_BLOCK_ID = "_id";
    private static final String COLUMN_BLOCK_USERID = "userid";

    /**
     * None of the CREATE statements uses IF NOT EXISTS, so running them against existing tables
     * would fail. onUpgrade drops the tables first for that reason.
     */
    private static final String CREATE_TABLE_USERS = "CREATE TABLE "+TABLE_NAME_USERS+" (" +
            COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT," +
            COLUMN_USERNAME+" TEXT,"+
            COLUMN_GENDER+" TEXT,"+
            COLUMN_AGE+" TEXT,"+
            COLUMN_CITY+" TEXT,"+
            COLUMN_SERVERID+" TEXT,"+
            COLUMN_NODEID+" TEXT,"+
            COLUMN_PICLINK+" TEXT," +
            COLUMN_PREMIUM+" TEXT" +
            ");";

    private static final String CREATE_TABLE_MESSAGES = "CREATE TABLE "+TABLE_NAME_MESSAGES+" (" +
            COLUMNM_ID+" INTEGER PRIMARY KEY AUTOINCREMENT," +
            COLUMNM_MSGID+" INTEGER,"+
            COLUMNM_USERID+" INTEGER,"+
            COLUMNM_SENDER+" TEXT,"+
            COLUMNM_MESSAGE+" TEXT,"+
            COLUMNM_REFID+" TEXT,"+
            COLUMNM_STATUS+" INTEGER,"+
            COLUMNM_RANDOM+" INTEGER,"+
            COLUMNM_LIKE1+" INTEGER,"+
            COLUMNM_TIME1+" INTEGER," +
            COLUMNM_TYPE1+" TEXT" +
            ");";

    private static final String CREATE_TABLE_PV = "CREATE TABLE "+TABLE_NAME_PV+" (" +
            COLUMN_PV_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
            COLUMN_PV_USERID+" INTEGER,"+
            COLUMN_PV_NAME+" TEXT,"+
            COLUMN_PV_PICLINK+" TEXT"+
            ");";

    private static final String CREATE_TABLE_BLOCK = "CREATE TABLE "+TABLE_NAME_BLOCK+" (" +
            COLUMN_BLOCK_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
            COLUMN_BLOCK_USERID+" INTEGER"+
            ");";

    public String getTableNameUsers(){
        return TABLE_NAME_USERS;
    }
    public String getTableNameMessages(){
        return TABLE_NAME_MESSAGES;
    }
    public String getTableNamePv(){
        return TABLE_NAME_PV;
    }
    public String getTableNameBlock(){
        return TABLE_NAME_BLOCK;
    }

    /**
     * All four row-id getters return COLUMN_ID. That holds because every table names its primary
     * key "_id".
     */
    public String getRowIdUsers(){
        return COLUMN_ID;
    }
    public String getRowIdMessages(){
        return COLUMN_ID;
    }
    public String getRowIdPv(){
        return COLUMN_ID;
    }
    public String getRowIdBlock(){
        return COLUMN_ID;
    }

    public DatabaseHelper(Context context){
        // Schema version 8. If the stored database has a lower version, SQLiteOpenHelper calls
        // onUpgrade before handing out the database.
        super(context,DATABASE_NAME,null,8);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet. The tables are created in this
        // order, and none depends on another.
        db.execSQL(CREATE_TABLE_USERS);
        db.execSQL(CREATE_TABLE_MESSAGES);
        db.execSQL(CREATE_TABLE_PV);
        db.execSQL(CREATE_TABLE_BLOCK);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        db.execSQL("Drop table if exists "+TABLE_NAME_USERS);
        db.execSQL("Drop table if exists "+TABLE_NAME_MESSAGES);
        db.execSQL("Drop table if exists "+TABLE_NAME_PV);
        db.execSQL("Drop table if exists "+TABLE_NAME_BLOCK);
        // Rebuilds the empty tables with the current schema after the drops.
        onCreate(db);
    }

}
