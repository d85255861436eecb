/*
 * Sits between LicenseViewModel and the two DAOs obtained from LicenseDatabase. It hands each
 * write to its own AsyncTask so the database work runs off the calling thread. Writes return at
 * once without waiting for their task to finish. getLicenseTableData, by contrast, blocks until
 * its task produces a result. The LiveData of license rows is fetched once in the constructor and
 * shared by every caller of getAllWords.
 */
package com.obnefen.r10k.gui.mixit.db;

import android.app.Application;
import android.os.AsyncTask;
import android.util.Log;

import androidx.lifecycle.LiveData;

import java.util.List;
import java.util.concurrent.ExecutionException;

class LicenseRepository {

    private LicenseDao licenseDao;
    private LiveData<List<LicenseTable>> allLicenseList;
    private LiveData<List<LicenseRegistrationTable>> allLicenseRegistrationData;
    private LicenseRegistrationDao licenseRegistrationDao;

    LicenseRepository(Application application) {
        LicenseDatabase db = LicenseDatabase.getDatabase(application);
        licenseDao = db.licenseDaoDao();
        licenseRegistrationDao = db.licenseRegistrationDao();
        allLicenseList = licenseDao.getlicenseList();
    }

    // Observed LiveData will notify the observer when the data has changed.
    LiveData<List<LicenseTable>> getAllWords() {
        return allLicenseList;
    }

    LiveData<List<LicenseRegistrationTable>> getLicenseRegistrationData() {
        return allLicenseRegistrationData;
    }

    void updateTable(String unlockCount, String cardNo) {
        // Order matters here: params[0] is the unlock count and params[1] the card number, and
        // they reach updateNumberOfUnlock in that order.
        new UpdateAsyncTask(licenseDao).execute(unlockCount, cardNo);
    }

    void insert(LicenseTable word) {
        new insertAsyncTask(licenseDao).execute(word);
    }

    void deleteRow(String cardNo) {
        new DeleteAsyncTask(licenseDao).execute(cardNo);
    }

    List<LicenseTable> getLicenseTableData() throws ExecutionException, InterruptedException {
        // get() blocks the caller until doInBackground returns. A failure inside the task comes
        // back as an ExecutionException.
        return new GetDatFromDbAsyncTask(licenseDao).execute().get();
    }

    void insert(LicenseRegistrationTable licenseRegistrationTable) {
        new insertLicenseAsyncTask(licenseRegistrationDao).execute(licenseRegistrationTable);
    }

    private static class UpdateAsyncTask extends AsyncTask<String, String, Void> {

        private LicenseDao licenseDao;

        UpdateAsyncTask(LicenseDao dao) {
            licenseDao = dao;
        }

        @Override
        protected Void doInBackground(final String... params) {
            Log.e("Update Values", params[0] + "::::" + params[1]);
            // Only the first two params are read, so fewer than two arguments throws inside the
            // background task.
            licenseDao.updateNumberOfUnlock(params[0], params[1]);
            return null;
        }

    }

    private static class insertAsyncTask extends AsyncTask<LicenseTable, Void, Void> {

        private LicenseDao mAsyncTaskDao;

        insertAsyncTask(LicenseDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final LicenseTable... params) {
            // Only params[0] is inserted; any further arguments are ignored.
            mAsyncTaskDao.insert(params[0]);
            return null;
        }
    }

    private static class GetDatFromDbAsyncTask extends AsyncTask<String, String, List<LicenseTable>> {

        private LicenseDao dao;

        private GetDatFromDbAsyncTask(LicenseDao dao) {
            this.dao = dao;
        }

        @Override
        protected List<LicenseTable> doInBackground(String... voids) {
            return dao.getLicenseList();
        }
    }

    private static class DeleteAsyncTask extends AsyncTask<String, String, Void> {

        private LicenseDao dao;

        private DeleteAsyncTask(LicenseDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(String... params) {
            Log.e("Delete Values", params[0]);
            dao.deleteRow(params[0]);
            return null;
        }

    }

    /**
     * Does the same job as insertAsyncTask, but for registration rows, using the registration DAO
     * instead.
     */
    private static class insertLicenseAsyncTask extends AsyncTask<LicenseRegistrationTable, Void, Void> {

        private LicenseRegistrationDao mAsyncTaskDao;

        insertLicenseAsyncTask(LicenseRegistrationDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final LicenseRegistrationTable... params) {
            mAsyncTaskDao.insert(params[0]);
            return null;
        }
    }

}
