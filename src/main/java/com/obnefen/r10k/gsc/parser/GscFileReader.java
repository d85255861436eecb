package com.obnefen.r10k.gsc.parser;

import android.util.Log;

import com.obnefen.appanalytics.Logger;
import com.obnefen.cloud.CloudManager;
import com.obnefen.cloud.CloudUtils;
import com.obnefen.r10k.gsc.GscDownloadHelper;
import com.obnefen.r10k.gsc.ZipUtils;
import com.obnefen.r10k.gsc.cloud.GscParserCallback;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reads GSC files which contain an ASCII representation of structures
 * internal to R10K modules. The files are either downloaded, extracted from
 * a ZIP file or read from disk. <p> Each opened file is registered and its
 * segment separator lines are recorded, so the files are processed in order.
 */
public class GscFileReader {
    private static final String LOG = "GscFileReader";
    private String description;
    private String moduleTypeNumber;
    private final Map<String, BufferedReader> gscBufferedReaders;
    /**
     * Keeps the expected order of the segments in the master file
     */
    private final List<String> masterList = new ArrayList<>();
    /**
     * Key is the file name
     * Value is the list of segment separators found in that file
     */
    private final Map<String, ArrayList<String>> gscStructureSeparators;
    /**
     * Name of the code expected from main file.
     */
    private final String masterCodeName;
    private final String gscConfigFileName;
    private String currentFile;
    /**
     * Reflects only the latest readfile call, and it decides whether validateDataSegment checks
     * anything.
     */
    private boolean isMain;


    /**
     * sets the description
     *
     * @param description String
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Gets the description
     *
     * @return description String
     */
    public String getDescription() {
        return description;
    }

    /**
     * Gets the ModuleTypeNumber
     *
     * @return module type number String
     */
    public String getModuleTypeNumber() {
        return moduleTypeNumber;
    }

    /**
     * Construct a parser for a GSC file.
     *
     * @param masterList     expected order of the segments in the main file
     * @param masterCodeName GSC codename expected in the main file.
     */
    public GscFileReader(List<String> masterList, String masterCodeName) {
        // Copied into this reader's own list, so later changes to the caller's list do not affect
        // validateDataSegment.
        this.masterList.addAll(masterList);
        this.masterCodeName = masterCodeName;
        gscConfigFileName = GscDownloadHelper.getGSCConfigFileName();
        // LinkedHashMap keeps files in opening order. readLine depends on this to resume the most
        // recently opened file when one ends.
        gscBufferedReaders = new LinkedHashMap<>();
        gscStructureSeparators = new LinkedHashMap<>();
    }


    /**
     * Downloads a GSC file from the cloud and parses its header.
     * The result is reported through the callback.
     *
     * @param strGSCFileName gsc file path in the cloud
     * @param isMainFile     the opened file is the main file
     * @param parserCallback receives the parser status
     */
    public void readfile(String strGSCFileName, boolean isMainFile, GscParserCallback parserCallback) {
        isMain = isMainFile;
        downloadFile(strGSCFileName, isMainFile, parserCallback);
    }

    public void downloadFile(String strGSCFileName, boolean isMainFile, GscParserCallback callBack) {
        if (CloudUtils.isConnectingToInternet()) {
            Call<ResponseBody> gscDownloadCall = CloudManager.getCloudApi().gscDownload(strGSCFileName);

            // The header is parsed on the network callback, and the status reaches the caller
            // through callBack.onComplete.
            gscDownloadCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    if (response.code() == 200) {
                        try {
                            String r = new String(response.body().bytes(), StandardCharsets.ISO_8859_1);
                            Log.e(LOG, "Got >>" + r);
                            // The text is encoded here and decoded in getFile, both as ISO-8859-1,
                            // so each character below 256 maps to exactly one byte.
                            InputStream inputStream = new ByteArrayInputStream(r.getBytes(StandardCharsets.ISO_8859_1));
                            GscParserStatus fileCreationStatus = getFile(inputStream, strGSCFileName, isMainFile);
                            callBack.onComplete(fileCreationStatus);
                            Log.i(LOG, "status >>>" + fileCreationStatus.toString());

                        } catch (IOException e) {
                            callBack.onComplete(GscParserStatus.GSCFileReadingError);
                            Log.e(LOG, "cloud downalod: Error response");
                        }
                    } else {
                        callBack.onComplete(GscParserStatus.GSCFileReadingError);
                        Log.e(LOG, "cloud downalod: Error response");
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    callBack.onComplete(GscParserStatus.GSCFileReadingError);
                    Log.e(LOG, "readfile %%%%%%%%%% " + t.getLocalizedMessage());
                }
            });
        } else {
            callBack.onComplete(GscParserStatus.GSCFileReadingError);
        }
    }

    public GscParserStatus getFile(InputStream inputStream, String strGSCFileName, boolean isMainFile) {
        InputStreamReader streamReader = new InputStreamReader(inputStream, StandardCharsets.ISO_8859_1);
        BufferedReader bufferedReader = new BufferedReader(streamReader);

        return parseData(bufferedReader, strGSCFileName, isMainFile);
    }

    /**
     * open a GSC file, either from the zip file or from disk, and parses its header.
     *
     * @param strGSCFileName gsc filename to open
     * @param isMainFile     the opened file is the main file
     * @param fromZip        the open file is coming from the zip file
     * @return GSC File Parser Status
     */
    public GscParserStatus readfile(String strGSCFileName, boolean isMainFile, boolean fromZip) {
        isMain = isMainFile;
        InputStream inputStream;

        try {
            // The "GSC Files/" prefix is only the entry path inside the ZIP. A disk read uses the
            // bare name.
            String strGSCFilePathFull = "GSC Files/" + strGSCFileName;

            if (fromZip) {
                String data = ZipUtils.ExtractFile(gscConfigFileName, strGSCFilePathFull);
                inputStream = new ByteArrayInputStream(data.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                inputStream = new FileInputStream(strGSCFileName);
            }

            InputStreamReader streamReader = new InputStreamReader(inputStream, StandardCharsets.ISO_8859_1);
            BufferedReader bufferedReader = new BufferedReader(streamReader);
            GscParserStatus status = parseData(bufferedReader, strGSCFileName, isMainFile);
            if (gscBufferedReaders.get(strGSCFileName) != bufferedReader) {
                bufferedReader.close();
            }
            return status;
        } catch (FileNotFoundException ex) {
            Logger.INSTANCE.logFMUFailMessage("Unable to open file :" + ex.getLocalizedMessage());
            return GscParserStatus.GSCFileReadingError;
        } catch (IOException ex) {
            Logger.INSTANCE.logFMUFailMessage("Error reading file  :" + ex.getLocalizedMessage());
            return GscParserStatus.GSCFileReadingError;
        } catch (Exception ex) {
            Logger.INSTANCE.logFMUFailMessage("GSC File Does Not Exist  :" + ex.getLocalizedMessage());
            return GscParserStatus.GSCFileDoesNotExist;
        }

    }

    public GscParserStatus parseData(BufferedReader bufferedReader, String strGSCFileName, boolean isMainFile) {
        try {
            // Only the first registration of a name sets currentFile and seeds its separator list.
            // Reopening a name keeps the earlier reader, yet the header below is still read from
            // the reader passed in.
            gscBufferedReaders.computeIfAbsent(strGSCFileName, key -> {
                currentFile = strGSCFileName;
                ArrayList<String> listSegment = new ArrayList<>();
                // "DEFAULT" is always separator 0, so for the main file the master list must start
                // with "DEFAULT" to pass validateDataSegment.
                listSegment.add("DEFAULT");
                gscStructureSeparators.put(currentFile, listSegment);

                return bufferedReader;
            });

            // The main file header is two lines, ";description" then ";module type". For example
            // ";Pump X" gives "Pump X". A line without a leading ';' leaves the field unchanged.
            if (isMainFile) {
                //Verify gsc file description
                String descLine = bufferedReader.readLine();
                if (descLine.indexOf(";") == 0) {
                    description = descLine.substring(1);
                }

                //Get gsc file Module Type
                String typeLine = bufferedReader.readLine();
                if (typeLine.indexOf(";") == 0) {
                    moduleTypeNumber = typeLine.substring(1);
                }
            } else {
                //Verify gsc not description for sub gsc files
                String fileDescription = bufferedReader.readLine();
                String moduleTypeNumberMaster = bufferedReader.readLine();
                moduleTypeNumberMaster = moduleTypeNumberMaster.trim();


                // A second line without a leading ';' skips the module type comparison entirely.
                if (moduleTypeNumberMaster.indexOf(";") == 0) {

                    moduleTypeNumberMaster = moduleTypeNumberMaster.substring(1);
                    if (!moduleTypeNumberMaster.trim().equals(moduleTypeNumber.trim())) {

                        //Hard code where Redwolf gsc description module type number references with
                        // "Module type" string
                        if (!(fileDescription.contains("Redwolf") && moduleTypeNumberMaster.trim().equals("Module type"))) {

                            return GscParserStatus.GSCFileModuleTypeNumberMismatch;
                        }
                    }
                }
            }

            // An empty master code name skips this check, and the third line is then left for
            // readLine.
            if (!masterCodeName.equals("")) {
                //Verify Code Name
                String codeName = bufferedReader.readLine();
                if (codeName.equals("")) {
                    return GscParserStatus.InValidCodeName;
                } else if (!GscParserUtil.isCodeInfoLine(codeName.trim())) {
                    return GscParserStatus.InValidCodeName;
                } else {
                    String gscCodeName = GscParserUtil.getCodeInfo(codeName.trim());
                    if (!masterCodeName.equals(gscCodeName)) {
                        return GscParserStatus.InValidCodeName;
                    }
                }
            }
        } catch (Exception ex) {
            // Lines missing from a short or empty file show up here as NullPointerException, so
            // they are reported as GSCFileDoesNotExist.
            return GscParserStatus.GSCFileDoesNotExist;
        }

        return GscParserStatus.GSCFileReaderCompleted;
    }

    /**
     * Reads one line from the current open GSC file.
     *
     * @return the content of the file's current line.
     */
    public String readLine() {
        String readLine = null;
        BufferedReader bufferedReader;
        if (gscBufferedReaders.containsKey(currentFile)) {
            try {
                bufferedReader = gscBufferedReaders.get(currentFile);
                readLine = bufferedReader.readLine();

                if (readLine != null) {
                    //Detect segments separators
                    if (Boolean.TRUE.equals(GscParserUtil.isSegmentSeparatorLine(readLine))) {
                        // Separators are returned trimmed and recorded per file in the order they
                        // are met, which validateDataSegment then compares.
                        String segmentSeparator = readLine.trim();
                        if (!gscStructureSeparators.containsKey(currentFile)) {
                            ArrayList<String> listSeparator = new ArrayList<>();
                            listSeparator.add(segmentSeparator);
                            gscStructureSeparators.put(currentFile, listSeparator);
                        } else {
                            ArrayList<String> listOfSegments = gscStructureSeparators.get(currentFile);
                            listOfSegments.add(segmentSeparator);
                        }

                        readLine = segmentSeparator;
                    } else if (Boolean.TRUE.equals(GscParserUtil.isGSCClass10DataObject(readLine))) {
                        // A class 10 object is returned as one string, with trimmed lines joined
                        // without separators up to the line containing "</gsc>".
                        return readGscClass10DataObject(bufferedReader, readLine);
                    } else if (Boolean.TRUE.equals(GscParserUtil.isGscConfigurationSet(readLine))) {
                        // A configuration set is returned with trimmed lines joined by "\n" up to
                        // the line containing "</OBJECT TYPE".
                        return readGscConfigurationSet(bufferedReader, readLine);
                    } else {
                        return readLine.trim();
                    }

                } else {
                    //End of file: continue with the last registered file
                    bufferedReader.close();
                    // The ended file is closed and dropped. Its separator list stays in
                    // gscStructureSeparators.
                    gscBufferedReaders.remove(currentFile);
                    Set<String> setFiles = gscBufferedReaders.keySet();
                    if (!setFiles.isEmpty()) {
                        // The last key is the most recently opened file still open, so nested
                        // files unwind like a stack.
                        currentFile = (String) setFiles.toArray()[setFiles.size() - 1];
                        ArrayList<String> listOfSegments = gscStructureSeparators.get(currentFile);
                        // Returning the resumed file's last separator tells the caller which
                        // segment it is back in.
                        readLine = listOfSegments.get(listOfSegments.size() - 1);
                    }
                }
            } catch (IOException ex) {
                Log.e("Error", ex.getMessage());
                return null;
            }
        }

        // When no file remains, currentFile still names the removed file, so later calls also
        // return null.
        return readLine;
    }

    private String readGscConfigurationSet(BufferedReader bufferedReader, String current) throws IOException {
        StringBuilder gscStringBuilder = null;

        gscStringBuilder = new StringBuilder();
        gscStringBuilder.append(current).append("\n");

        while ((current = bufferedReader.readLine()) != null) {

            if (current.contains("</OBJECT TYPE")) {
                gscStringBuilder.append(current.trim()).append("\n");
                break;
            } else {
                gscStringBuilder.append(current.trim()).append("\n");
            }
        }

        return gscStringBuilder.toString();
    }


    private String readGscClass10DataObject(BufferedReader bufferedReader, String current) throws IOException {
        StringBuilder gscStringBuilder = null;

        gscStringBuilder = new StringBuilder();
        gscStringBuilder.append(current);

        while ((current = bufferedReader.readLine()) != null) {
            if (current.contains("</gsc>")) {
                gscStringBuilder.append(current.trim());
                break;
            } else {
                gscStringBuilder.append(current.trim());
            }
        }

        return gscStringBuilder.toString();
    }


    /**
     * checks the segments indicator lines found in the GSC file and compares
     * them with the master list for an integrity / validity check of the
     * structure of the GSC file.
     *
     * @return true if the format is as expected.
     */
    public boolean validateDataSegment() {
        if (isMain) {
            if (currentFile != null && gscStructureSeparators.containsKey(currentFile)) {
                ArrayList<String> listOfSegments = gscStructureSeparators.get(currentFile);
                for (int i = 0; i < listOfSegments.size(); i++) {
                    String segment = listOfSegments.get(i);

                    if (i >= masterList.size()) {
                        return false;
                    } else {
                        if (!segment.equals(masterList.get(i))) {
                            return false;
                        }
                    }
                }
            } else {
                // A main file with no current file or no recorded separators fails.
                return false;
            }
        }

        return true;
    }

    /**
     * close the files.
     */
    public void close() {
        if (gscBufferedReaders != null) {
            for (Map.Entry<String, BufferedReader> entry : gscBufferedReaders.entrySet()) {
                BufferedReader bufferedReader = entry.getValue();
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException ex) {
                        Log.e("Error", ex.getMessage());
                    }
                }
            }
        }
    }

}
