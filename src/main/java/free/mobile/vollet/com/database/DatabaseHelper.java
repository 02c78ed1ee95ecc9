/*
 * Keeps a local SQLite table of campaigns deactivated on the current day.
 * insertDeactivatedCampaign stamps each row with the date from AppUtils.getCurrentDate().
 * getDeactivatedCampaigns returns only rows carrying that same date string. deleteExpiredCampaigns
 * removes rows of every other date, and deleteCampaign removes rows by campaign id. Each method
 * opens the database and closes it again before returning.
 */
package free.mobile.vollet.com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.arcinfoway.checkin.utils.CampaignLog;

import free.mobile.vollet.com.helpers.AppUtils;
import free.mobile.vollet.com.utils.AppLogger;
import free.mobile.vollet.com.utils.Campaign.CampaignOffer;

import java.util.HashMap;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Static, so every helper instance shares it, but only inserts take it; reads and deletes run
     * without it.
     */
    private static final Object lock = new Object();

    /**
     * id is SQLite's auto-assigned row id. camp_id carries no unique constraint, so inserting the
     * same campaign twice gives two rows.
     */
    private String createTableSql = "CREATE TABLE IF NOT EXISTS tbl_deactivated_camp(id INTEGER PRIMARY KEY,camp_id TEXT,camp_name TEXT,camp_pkg_name TEXT,deactivated_date TEXT,updated_date TEXT)";

    public DatabaseHelper(Context context) {

        // Version 1 with an empty onUpgrade: raising the version number alone would leave the
        // table as it is.
        super(context, "FMR_Retention", null, 1);
    }

    public void insertDeactivatedCampaign(Context context, CampaignOffer campaign) {

        AppLogger.log("DataBaseHelper", "DataBaseHelper ::::::: insertOfflineTrack");
        synchronized (lock) {
            SQLiteDatabase db = this.getWritableDatabase();

            String campaignId = campaign.campaignId;
            ContentValues values = new ContentValues();
            values.put("camp_id", campaignId);
            values.put("camp_name", campaign.campaignName);
            values.put("camp_pkg_name", campaign.packageName);
            values.put("deactivated_date", AppUtils.getCurrentDate());
            values.put("updated_date", campaign.updatedDate);

            // insert returns -1 instead of throwing when the row cannot be written, and that value
            // is only logged.
            long rowInsertedId = db.insert("tbl_deactivated_camp", null, values);
            AppLogger.log("DatabaseHelper :: ", "DatabaseHelper ::  ::Insert Record " + campaign.updatedDate + " Inserted Id:" + rowInsertedId);
            db.close();
        }
    }

    public HashMap<String, CampaignOffer> getDeactivatedCampaigns() {

        HashMap<String, CampaignOffer> deactCamps = new HashMap<>();
        // Any Exception or Error is swallowed, and the map built so far is returned, which may be
        // empty.
        try {
            // Dates are compared as plain text, so this works only while insert and query both use
            // AppUtils.getCurrentDate() in the same format.
            String selectQuery = "SELECT  * FROM tbl_deactivated_camp where deactivated_date = '" + AppUtils.getCurrentDate() + "'";

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        CampaignOffer campaign = new CampaignOffer();
                        campaign.campaignId = cursor.getString(cursor.getColumnIndex("camp_id"));
                        campaign.campaignName = cursor.getString(cursor.getColumnIndex("camp_name"));
                        campaign.packageName = cursor.getString(cursor.getColumnIndex("camp_pkg_name"));
                        campaign.deactivatedDate = cursor.getString(cursor.getColumnIndex("deactivated_date"));
                        campaign.updatedDate = cursor.getString(cursor.getColumnIndex("updated_date"));
                        // Keyed by camp_id: if a campaign has two rows for today, the later row
                        // read replaces the earlier one.
                        deactCamps.put(campaign.campaignId, campaign);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
            db.close();
        } catch (Exception | Error e) {
        }
        return deactCamps;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(createTableSql);
    }


    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    public void deleteCampaign(String campaignId) {
        // A null or empty id returns at once without opening the database.
        if (AppUtils.isNullOrEmpty(campaignId)) return;
        SQLiteDatabase database = this.getReadableDatabase();
        int rowsDeleted = database.delete("tbl_deactivated_camp", "camp_id=?", new String[]{campaignId});
        if (rowsDeleted > 0) {
            CampaignLog.log("DeactivatedCampaigns", "Deactivated Campaign Deleted Successfully");
        } else {
            CampaignLog.log("DeactivatedCampaigns", "Deactivated Campaigns Not Available");
        }
        database.close();
    }

    public void deleteExpiredCampaigns() {
        SQLiteDatabase database = this.getReadableDatabase();
        // Deletes every row whose date string differs from today's, whether it is older or newer.
        int rowsDeleted = database.delete("tbl_deactivated_camp", "deactivated_date!='" + AppUtils.getCurrentDate() + "'", null);
        if (rowsDeleted > 0) {
            CampaignLog.log("DeactivatedCampaigns", "Deactivated Campaigns Deleted Successfully");
        } else {
            CampaignLog.log("DeactivatedCampaigns", "Deactivated Campaigns Not Available");
        }
        database.close();
    }
}
