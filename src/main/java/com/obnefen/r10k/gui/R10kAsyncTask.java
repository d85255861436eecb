package com.obnefen.r10k.gui;

/**
 * Class mimic the most important functionality of AsyncTask, but in a more simple manner.
 */
public abstract class R10kAsyncTask<Result> {

   /**
    * Empty default hooks; subclasses override only those they need.
    */
   public void onPreExecute() {
   }

   public void onPostExecute(Result result) {
   }

   public abstract Result doInBackground();

}
