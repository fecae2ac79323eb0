/*
 * Opens the app's SQLite database through ORMLite and keeps its schema. onCreate makes a table for
 * each class in TABLES, and onUpgrade drops them all and builds them again. The getDao methods
 * hand out typed DAOs keyed by Integer ids, for the scan history rows and the stored decode
 * answers with their nested parts. A schema change therefore needs a DATABASE_VERSION bump, and it
 * loses all stored history.
 */
package db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.selvara.database.dao.S2iShowHistoryDto;
import com.selvara.okhttp.nanogrid.model.DecodeInfo;
import com.selvara.okhttp.nanogrid.model.DecodeRecord;
import com.selvara.okhttp.nanogrid.model.Nanogrid;
import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;
import com.selvara.okhttp.nanogrid.model.NanogridProduct;
import com.selvara.util.RLog;

import java.sql.SQLException;

/**
 * The app's local database (scan history and the decode answers behind it), on ORMLite.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = "DatabaseHelper";
    private static final String DATABASE_NAME = "s2i_history.db";
    /**
     * Raising this makes the open helper call onUpgrade for an existing database, which wipes
     * every stored row.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * One list serves both create and drop, so a new persisted class must be added here or its
     * table is never made.
     */
    private static final Class<?>[] TABLES = {
            S2iShowHistoryDto.class, NanogridDecodersResponseModel.class, Nanogrid.class,
            NanogridProduct.class, DecodeRecord.class, DecodeInfo.class
    };

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                // IfNotExists lets onUpgrade run this again even when a drop failed and left a
                // table behind.
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            RLog.e(TAG, "create tables failed " + e.getMessage());
            // Rethrown unchecked, so a database whose tables could not be made does not open
            // silently.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // With ignoreErrors set to true, ORMLite ignores errors such as a table that does
                // not exist.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            // A drop failure is only logged. The loop stops at the failing table, and the onCreate
            // call below keeps whatever tables remain.
            RLog.e(TAG, "drop tables failed " + e.getMessage());
        }
        onCreate(database, connectionSource);
    }

    public Dao<NanogridDecodersResponseModel, Integer> getDecoderResponseDao() throws SQLException {
        return getDao(NanogridDecodersResponseModel.class);
    }

    public Dao<Nanogrid, Integer> getNanogridDao() throws SQLException {
        return getDao(Nanogrid.class);
    }

    public Dao<NanogridProduct, Integer> getProductDao() throws SQLException {
        return getDao(NanogridProduct.class);
    }

    public Dao<S2iShowHistoryDto, Integer> getHistoryDao() throws SQLException {
        return getDao(S2iShowHistoryDto.class);
    }

    public Dao<DecodeRecord, Integer> getDecodeRecordDao() throws SQLException {
        return getDao(DecodeRecord.class);
    }

    public Dao<DecodeInfo, Integer> getDecodeInfoDao() throws SQLException {
        return getDao(DecodeInfo.class);
    }
}
