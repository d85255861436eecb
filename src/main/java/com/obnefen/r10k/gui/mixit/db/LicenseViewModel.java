/*
 * Holds one LicenseRepository for as long as this AndroidViewModel lives, and gives the UI access
 * to license data through it. Each method forwards directly to the repository. The two LiveData
 * fields are read once in the constructor and then returned unchanged, so observers keep the same
 * instances across configuration changes.
 */
package com.obnefen.r10k.gui.mixit.db;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class LicenseViewModel extends AndroidViewModel {

    private LicenseRepository mRepository;

    public LicenseRepository getmRepository() {
        return mRepository;
    }

    private LiveData<List<LicenseTable>> mAllWords;
    private LiveData<List<LicenseRegistrationTable>> allLicenseRegistrationData;

    public LicenseViewModel (Application application) {
        super(application);
        mRepository = new LicenseRepository(application);
        mAllWords = mRepository.getAllWords();
        allLicenseRegistrationData = mRepository.getLicenseRegistrationData();
    }

    public LiveData<List<LicenseTable>> getAllWords() { return mAllWords; }
    public LiveData<List<LicenseRegistrationTable>> getAllLicenceRegistration() { return allLicenseRegistrationData; }

    public void updateTable(final String unLockcount, final String cardno){
        // Argument order is unlock count first, then card number, matching the repository's update
        // task.
        mRepository.updateTable(unLockcount,cardno);
    }

    public void insert(LicenseTable word) { mRepository.insert(word); }
    public void insert(LicenseRegistrationTable word) { mRepository.insert(word); }
    public void deleteRowFromTable(final String cardNo){
        mRepository.deleteRow(cardNo);
    }

    /**
     * Blocks until the repository's background query returns the current rows.
     */
    public List<LicenseTable> getDbDataData() throws ExecutionException, InterruptedException {
        return mRepository.getLicenseTableData();
    }

}
