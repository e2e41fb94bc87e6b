/*
 * Stores and reads app content under the app's internal files directory: JPEG images saved by
 * name, and a single JSON file holding a ContentModel with per-day entries and user fields. A mode
 * string picks the root folder. "myval_surprizer" and "myval_preview" use
 * surprizer_content_2017_dir directly under the files directory; any other mode uses a
 * surprizer_content_2017_dir nested inside surprizee_content_2017_dir, and only when that outer
 * folder already exists. The save methods read the current JSON through getContentData, merge the
 * new values in memory and write the whole model back. Every public method is static synchronized
 * on the class, so calls run one at a time, and many of them refresh the shared filesList by
 * walking the files directory.
 */
package com.garnolio.valentinesweek.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.garnolio.valentinesweek.model.ContentCompletionStateModel;
import com.garnolio.valentinesweek.model.ContentModel;
import com.garnolio.valentinesweek.model.DayContentModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class StorageUtils {

    private static final String TAG = StorageUtils.class.getSimpleName();
    /**
     * Every file path filesInInternalStorage has seen, each once, for as long as the process
     * lives.
     */
    private static ArrayList<String> filesList = new ArrayList<>();

    /**
     * Writes the bitmap as "<imageFileName>.jpg" into content_image_dir under the mode's root at
     * JPEG quality 100, and returns compress's result. For example, name "rose" with mode
     * "myval_preview" gives files/surprizer_content_2017_dir/content_image_dir/rose.jpg. It
     * returns false when no root applies or on any exception.
     */
    public static synchronized boolean saveImageBitmap(Context context, Bitmap b, String imageFileName, String mode){

        boolean status = false;
        FileOutputStream fileOut = null;
        try {
            String fileName = imageFileName + ".jpg";

            File rootDirectory = null;

            // For any other mode nothing is written unless surprizee_content_2017_dir already
            // exists; otherwise rootDirectory stays null and status stays false.
            if("myval_surprizer".equals(mode) || "myval_preview".equals(mode)) {
                rootDirectory = new File(context.getFilesDir(), "surprizer_content_2017_dir");
            } else{
                File surprizeeContentDirectory =  new File(context.getFilesDir(), "surprizee_content_2017_dir");

                if(surprizeeContentDirectory.exists()){
                    rootDirectory = new File(surprizeeContentDirectory, "surprizer_content_2017_dir");
                }
            }
            if(rootDirectory != null) {

                if (!rootDirectory.exists()) {
                    // The mkdirs result is ignored; if the folders cannot be made, the
                    // FileOutputStream constructor below throws and the catch returns false.
                    rootDirectory.mkdirs();
                }

                File directory = new File(rootDirectory, "content_image_dir");

                if (!directory.exists()) {
                    // A single-level mkdir is enough here because the root was created just above.
                    directory.mkdir();
                }

                File imageFile = new File(directory, fileName);
                fileOut = new FileOutputStream(imageFile);
                status = b.compress(Bitmap.CompressFormat.JPEG, 100, fileOut);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Runs whether or not the write succeeded, after the stream has been closed in finally.
        filesInInternalStorage(context.getFilesDir());

        return status;
    }

    /**
     * Resolves the same path as saveImageBitmap but never creates folders. It returns null when
     * any folder or the file is missing, when BitmapFactory cannot decode the data, or on an
     * exception.
     */
    public static synchronized Bitmap getImageBitmap(Context context,String imageFileName, String mode){

        filesInInternalStorage(context.getFilesDir());

        FileInputStream fileIn = null;
        Bitmap bitmap = null;
        try{
            String fileName = imageFileName + ".jpg";

            File rootDirectory = null;

            if("myval_surprizer".equals(mode) || "myval_preview".equals(mode)) {
                rootDirectory = new File(context.getFilesDir(), "surprizer_content_2017_dir");
            } else{
                File surprizeeContentDirectory =  new File(context.getFilesDir(), "surprizee_content_2017_dir");

                if(surprizeeContentDirectory.exists()){
                    rootDirectory = new File(surprizeeContentDirectory, "surprizer_content_2017_dir");
                }
            }
            if(rootDirectory != null) {

                if (rootDirectory.exists()) {

                    File directory = new File(rootDirectory, "content_image_dir");

                    if (directory.exists()) {
                        File imageFile = new File(directory, fileName);

                        if (imageFile.exists()) {
                            fileIn = new FileInputStream(imageFile);
                            bitmap = BitmapFactory.decodeStream(fileIn);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            if(fileIn != null){
                try {
                    fileIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /**
     * Looks only under the surprizer root and takes no mode. It returns true once
     * content_image_dir exists, even if the file was absent or delete failed, and false only when
     * a folder is missing or an exception occurs.
     */
    public static synchronized boolean deleteImageBitmap(Context context,String imageFileName){

        boolean status = false;

        try{
            String fileName = imageFileName + ".jpg";

            File rootDirectory = new File(context.getFilesDir(), "surprizer_content_2017_dir");

            if (rootDirectory.exists()) {

                File directory = new File(rootDirectory, "content_image_dir");

                if (directory.exists()) {
                    File imageFile = new File(directory, fileName);

                    if (imageFile.exists()) {
                        // The delete result is not checked, so the caller cannot tell a removed
                        // file from one that stayed.
                        imageFile.delete();
                    }
                    status = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        filesInInternalStorage(context.getFilesDir());

        return status;
    }

    /**
     * Recursively walks the directory, skipping subfolders whose name contains "instant-run", and
     * logs each file's path and size. Each absolute path not yet in filesList is added. It returns
     * the shared list itself, and entries are never removed, so a deleted file's path stays
     * listed. Each contains check scans the whole list.
     */
    public static synchronized ArrayList<String> filesInInternalStorage(File directory) {

        File[] files = directory.listFiles();

        for (int i = 0; i < files.length; i++)
        {
            if (files[i].isDirectory()) {
                if(!files[i].getName().contains("instant-run")){
                    filesInInternalStorage(files[i]);
                }
            } else {
                android.util.Log.d(TAG, "filesInInternalStorage() : " + files[i].getAbsolutePath() + " " + files[i].length());
                if (!filesList.contains(files[i].getAbsolutePath())) {
                    filesList.add(files[i].getAbsolutePath());
                }
            }
        }
        return filesList;
    }

    /**
     * Non-recursive: collects absolute paths of plain files directly inside baseDirectory and
     * skips subfolders. It returns null, not an empty list, when listFiles gives null or nothing,
     * and an empty list when the folder holds only subfolders. filesList is not touched.
     */
    public static synchronized ArrayList<String> fileNamesInImageDirectory(File baseDirectory) {

        ArrayList<String> fileNamesList = null;
        File[] files = baseDirectory.listFiles();
        if(files != null && files.length > 0) {
            fileNamesList = new ArrayList<>();
            for (int i = 0; i < files.length; i++) {

                if (!files[i].isDirectory()) {
                    android.util.Log.d(TAG, "fileNamesInImageDirectory() : " + files[i].getAbsolutePath() + " " + files[i].length());
                    fileNamesList.add(files[i].getAbsolutePath());
                }
            }
        }
        return fileNamesList;
    }

    /**
     * Merges one day into the stored JSON. The output stream, which truncates the file, is opened
     * only once the merged data is ready, so a failed merge leaves the stored days as they were.
     */
    public static synchronized boolean saveDayTextData(Context context, DayContentModel dayContentModel){

        boolean status = false;
        FileOutputStream fileOut = null;
        try {
            Log.d(TAG,"saveDayTextData() " + dayContentModel.toString());

            // Reads through the surprizer root. A missing, empty or unparsable file gives null,
            // and a new model holding only this day is then built below.
            ContentModel model = getContentData(context,"myval_surprizer","saveDayTextData");

            String fileName = "content_data_file.json";

            File rootDirectory = new File(context.getFilesDir(), "surprizer_content_2017_dir");

            if(!rootDirectory.exists()){
                rootDirectory.mkdirs();
            }

            File directory = new File(rootDirectory, "content_data_dir");

            if(!directory.exists()){
                directory.mkdir();
            }
            File textFile = new File(directory, fileName);

            Gson gson = new Gson();

            if(model == null){
                ArrayList<DayContentModel> list = new ArrayList<>();
                list.add(dayContentModel);
                model = new ContentModel(list);
            } else{

                ArrayList<DayContentModel> list = model.getContentModelList();

                if(list != null) {

                    boolean flag = false;
                    for (int i = 0; i < list.size(); i++){
                        // Days are matched by exact equals on getDay. A null day on a stored entry
                        // throws here, before the file is opened for writing.
                        if(list.get(i).getDay().equals(dayContentModel.getDay())){
                            // Copies only non-empty fields into the stored entry, so a blank
                            // incoming field keeps stored text. For example, stored textTop "Hi"
                            // with incoming textTop "" stays "Hi".
                            copyModelData(dayContentModel, list.get(i));
                            flag = true;
                            break;
                        }
                    }

                    if(!flag){
                        list.add(dayContentModel);
                    }

                } else{
                    // Covers a stored model whose day list is null; the user fields read from the
                    // file are kept.
                    list = new ArrayList<>();
                    list.add(dayContentModel);
                    model.setContentModelList(list);
                }
            }

            // Serializes the whole model, so the user fields written by saveUserTextData are
            // carried over alongside the days.
            String data = gson.toJson(model);
            fileOut = new FileOutputStream(textFile);
            // getBytes uses the platform default charset, UTF-8 on Android, which matches the
            // InputStreamReader in getContentData.
            fileOut.write(data.getBytes());

            Log.d(TAG,"saveDayTextData() "+data);
            status = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        filesInInternalStorage(context.getFilesDir());
        return status;
    }

    /**
     * Merges the four user fields into the stored model, each only when the incoming value is
     * non-null. An empty string therefore overwrites, unlike copyModelData, which skips empty
     * values. The day list read from the file is written back unchanged.
     */
    public static synchronized boolean saveUserTextData(Context context, ContentModel contentModel){

        boolean status = false;
        FileOutputStream fileOut = null;
        try {
            Log.d(TAG,"saveUserTextData() " + contentModel.toString());

            ContentModel model = getContentData(context,"myval_surprizer","saveUserTextData");

            String fileName = "content_data_file.json";

            File rootDirectory = new File(context.getFilesDir(), "surprizer_content_2017_dir");

            if(!rootDirectory.exists()){
                rootDirectory.mkdirs();
            }

            File directory = new File(rootDirectory, "content_data_dir");

            if(!directory.exists()){
                directory.mkdir();
            }
            File textFile = new File(directory, fileName);
            // Opening the stream empties the file. The getContentData read above must stay before
            // this line, or the model would come back null and the stored days would be lost.
            fileOut = new FileOutputStream(textFile);

            if(model == null){
                model = new ContentModel();
            }

            if(contentModel.getUserEmail() != null){
                model.setUserEmail(contentModel.getUserEmail());
            }

            if(contentModel.getUserName() != null){
                model.setUserName(contentModel.getUserName());
            }

            if(contentModel.getSurprizeeName() != null){
                model.setSurprizeeName(contentModel.getSurprizeeName());
            }

            if(contentModel.getSurprizeeEmail() != null){
                model.setSurprizeeEmail(contentModel.getSurprizeeEmail());
            }

            Gson gson = new Gson();
            String data = gson.toJson(model);
            fileOut.write(data.getBytes());

            Log.d(TAG,"saveUserTextData() "+data);
            status = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        filesInInternalStorage(context.getFilesDir());
        return status;
    }

    /**
     * Mutates and returns oldModel, leaving recModel unchanged. Each of the seven fields is copied
     * only when TextUtils.isEmpty is false, which treats both null and "" as empty.
     */
    public static synchronized DayContentModel copyModelData(DayContentModel recModel, DayContentModel oldModel){

        if(!TextUtils.isEmpty(recModel.getDay())){
            oldModel.setDay(recModel.getDay());
        }

        if(!TextUtils.isEmpty(recModel.getDate())){
            oldModel.setDate(recModel.getDate());
        }

        if(!TextUtils.isEmpty(recModel.getYear())){
            oldModel.setYear(recModel.getYear());
        }

        if(!TextUtils.isEmpty(recModel.getImageFileName())){
            oldModel.setImageFileName(recModel.getImageFileName());
        }

        if(!TextUtils.isEmpty(recModel.getTextTop())){
            oldModel.setTextTop(recModel.getTextTop());
        }

        if(!TextUtils.isEmpty(recModel.getTextBottom())){
            oldModel.setTextBottom(recModel.getTextBottom());
        }

        if(!TextUtils.isEmpty(recModel.getTextMiddle())){
            oldModel.setTextMiddle(recModel.getTextMiddle());
        }

        return oldModel;
    }

    /**
     * Parses the file again on each call and returns the first entry whose day equals the
     * argument. It returns null when there is no file, no list or no match. The result belongs to
     * a freshly parsed model, so changing it does not change the stored file.
     */
    public static synchronized DayContentModel getContentDataForDay(Context context, String day, String mode) {

        DayContentModel contentModel = null;

        ContentModel model = getContentData(context,mode,"getContentDataForDay");

        if(model != null) {
            ArrayList<DayContentModel> modelArrayList = model.getContentModelList();
            if (modelArrayList != null) {
                for (DayContentModel dayContentModel : modelArrayList){
                    // The comparison calls equals on the stored day, so a null day argument
                    // matches no entry.
                    if(dayContentModel.getDay().equals(day)){
                        contentModel = dayContentModel;
                        break;
                    }
                }
            }
        }

        return contentModel;
    }

    /**
     * callerFunctionName is used only in log messages. It returns null when no root applies, a
     * folder or the file is missing, the file is empty, or reading or parsing fails.
     */
    public static synchronized ContentModel getContentData(Context context, String mode, String callerFunctionName) {
        ContentModel contentModel = null;
        FileInputStream fileIn = null;

        try{
            String fileName = "content_data_file.json";

            File rootDirectory = null;

            if("myval_surprizer".equals(mode) || "myval_preview".equals(mode)) {
                rootDirectory = new File(context.getFilesDir(), "surprizer_content_2017_dir");
            } else{
                File surprizeeContentDirectory =  new File(context.getFilesDir(), "surprizee_content_2017_dir");

                if(surprizeeContentDirectory.exists()){
                    rootDirectory = new File(surprizeeContentDirectory, "surprizer_content_2017_dir");
                }
            }
            if(rootDirectory != null) {

                if (rootDirectory.exists()) {

                    File directory = new File(rootDirectory, "content_data_dir");

                    if (directory.exists()) {
                        File textFile = new File(directory, fileName);

                        if (textFile.exists()) {

                            fileIn = new FileInputStream(textFile);

                            InputStreamReader isr = new InputStreamReader(fileIn);
                            BufferedReader bufferedReader = new BufferedReader(isr);
                            StringBuilder sb = new StringBuilder();
                            String line;
                            // readLine strips line breaks, so lines are joined directly; JSON
                            // written by Gson has no raw line breaks inside string values.
                            while ((line = bufferedReader.readLine()) != null) {
                                sb.append(line);
                            }
                            bufferedReader.close();
                            String data = sb.toString();

                            Log.d(TAG,"getContentData() " + callerFunctionName + " : "+data);
                            // An empty file yields null without calling Gson.
                            if(!TextUtils.isEmpty(data)) {
                                Gson gson = new Gson();
                                contentModel = gson.fromJson(data, ContentModel.class);
                                Log.d(TAG,"getContentData() " + callerFunctionName + " : "+contentModel.toString());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG,"getContentData() " + callerFunctionName + " : "+e.getMessage());
            e.printStackTrace();
        }finally{
            if(fileIn != null){
                try {
                    fileIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Refreshes the file list even when nothing was read.
        filesInInternalStorage(context.getFilesDir());

        return contentModel;
    }

    /**
     * Builds a map keyed by day name. The image flag comes from file names in content_image_dir,
     * and the text flag comes from JSON entries with at least one non-empty top, middle or bottom
     * text. Only the surprizer root is checked, and the map is empty when that root is absent.
     */
    public static synchronized HashMap<String, ContentCompletionStateModel> getDataCompletionState(Context context){
        HashMap<String, ContentCompletionStateModel> hashMapState = new HashMap<>();
        File rootDirectory = new File(context.getFilesDir(), "surprizer_content_2017_dir");

        if (rootDirectory.exists()) {

            File directory = new File(rootDirectory, "content_image_dir");

            if (directory.exists()) {
                ArrayList<String> list = fileNamesInImageDirectory(directory);

                if(list != null){
                    for(String fileName : list){
                        // Takes the last path segment and removes ".jpg" wherever it appears, so
                        // "/…/content_image_dir/rose.jpg" becomes "rose". It matches a JSON day
                        // only when the image was saved under the same name as that day.
                        String[] pathParts = fileName.split("/");
                        String dayName = pathParts[pathParts.length - 1].replace(".jpg","");

                        if(hashMapState.containsKey(dayName)){
                            hashMapState.get(dayName).setDayImageAvailable(true);

                        } else{
                            ContentCompletionStateModel model = new ContentCompletionStateModel();
                            model.setDay(dayName);
                            model.setDayImageAvailable(true);
                            hashMapState.put(dayName,model);
                        }
                    }
                }
            }

            ContentModel model = getContentData(context,"myval_surprizer","getDataCompletionState");
            if(model != null && model.getContentModelList() != null && model.getContentModelList().size() > 0) {

                for (DayContentModel dayContentModel : model.getContentModelList()) {

                    // Entries with no text in any of the three fields are skipped, so they neither
                    // create a map entry nor set the text flag.
                    if (TextUtils.isEmpty(dayContentModel.getTextTop()) &&
                            TextUtils.isEmpty(dayContentModel.getTextMiddle()) &&
                            TextUtils.isEmpty(dayContentModel.getTextBottom())) {
                        continue;
                    }
                    String dayName = dayContentModel.getDay();

                    // Merges with the entry an image may have created. For example, "rose.jpg"
                    // plus a text entry for day "rose" gives one entry with both flags set.
                    if (hashMapState.containsKey(dayName)) {
                        hashMapState.get(dayName).setDayTextAvailable(true);

                    } else {
                        ContentCompletionStateModel contentModel = new ContentCompletionStateModel();
                        contentModel.setDay(dayName);
                        contentModel.setDayTextAvailable(true);
                        hashMapState.put(dayName, contentModel);
                    }
                }
            }
        }
        return hashMapState;
    }

    /**
     * Passes the absolute surprizer root and targetDirectory + "/" + prefix to
     * ZipUtils.zipFileAtPath. The target folder is a sibling of the root, not inside it, so the
     * output is not part of the zipped tree. It returns false when the root is absent or on an
     * exception.
     */
    public static synchronized boolean createZipFile(Context context, String zipFileNamePrefix) {

        boolean isFilesZipped = false;
        try {
            File rootDirectory = new File(context.getFilesDir(), "surprizer_content_2017_dir");
            if(rootDirectory.exists()){

                File targetDirectory =  new File(context.getFilesDir(), "surprizer_content_zip_dir");
                if(!targetDirectory.exists()){
                    targetDirectory.mkdirs();
                }

                // The prefix is used as given; no extension is added here.
                String zipFilePath = targetDirectory.getAbsolutePath() + "/" + zipFileNamePrefix;
                ZipUtils zipUtils = new ZipUtils();
                isFilesZipped = zipUtils.zipFileAtPath(rootDirectory.getAbsolutePath(), zipFilePath);
            }
        } catch (Exception e){
            Log.printStackTrace(e);
        }

        return isFilesZipped;
    }
}
