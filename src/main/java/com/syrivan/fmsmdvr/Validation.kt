/*
 * Holds display and input helpers for screens. `checkValidation` maps placeholder text to the
 * localized "NA". The `checkMobileValidation` overloads show a vehicle or alert mobile number as a
 * clickable, underlined link, or as grey "NA" text when there is no number. `validateDates` checks
 * a start/end date-time pair, shows a toast for the first problem it finds, and returns whether
 * the range is usable.
 */
package com.syrivan.fmsmdvr

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.util.Log
import android.widget.TextView
import android.widget.Toast

import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit

import model.AlertsModel
import model.DynamicModel
import model.VehicleStatus

class Validation {

     val TAG = "com"
    /**
     * Returns `text` unchanged unless it is empty, "-", "null" or "NA"; in those cases it returns
     * the localized NA string.
     */
    fun checkValidation(text: String,context: Context):String{
        return if(!text.equals(null)&&!text.equals("")&&!text.equals("-")&&!text.equals("null")&&!text.equals("NA")){
            text
        }else{
            return context!!.getString(R.string.NA)
        }
    }

    fun checkMobileValidation(textView: TextView, list: VehicleStatus, context:Context){
        if(list.mobileno == "" || list.mobileno == "-" || list.mobileno == "NA")
        {
            textView.text = context.getString(R.string.NA)
            removeUnderline(textView)

        }else{
            textView.text = list.mobileno
            setUnderline(textView)

        }

    }
    fun checkMobileValidation(textView: TextView, list: AlertsModel, context:Context){
        val NA = context.getString(R.string.NA)
        // Unlike the other two overloads, this one compares against the localized NA string rather
        // than the literal "NA".
        if(list.mobileno == "" || list.mobileno == "-" || list.mobileno == NA)
        {
            textView.text = NA
            removeUnderline(textView)

        }else{
            textView.text =  list.mobileno
            setUnderline(textView)

        }

    }

    fun checkMobileValidation(textView: TextView, list: DynamicModel, context:Context){
        if(list.mobileno == "" || list.mobileno == "-" || list.mobileno == "NA")
        {
            textView.text = context.getString(R.string.NA)
            removeUnderline(textView)

        }else{
            textView.text = list.mobileno
            setUnderline(textView)

        }

    }

    /**
     * Makes the number look like a link: blue text, the underline paint bit set, and clickable.
     */
    fun setUnderline(textView: TextView ){
        textView.setTextColor(Color.parseColor("#0000EE"))
        textView.paintFlags = textView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        textView.isClickable = true
    }
    fun removeUnderline(textView: TextView ){
        textView.setTextColor(Color.parseColor("#949494"))
        // Clears only the underline bit and keeps the other paint flags. Turning clickable off
        // stops taps on "NA".
        textView.paintFlags = textView.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
        textView.isClickable = false
    }

    /**
     * Expects both strings in the form "yyyy-MM-dd HH:mm". Seconds are appended before parsing,
     * and `SimpleDateFormat.parse` throws a `ParseException` for any other shape.
     */
    fun validateDates(context: Context,startDate:String,endDate:String): Boolean {
        var format: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        if (startDate.equals("") && endDate.equals("")) {
            Toast.makeText(context, context.getString(R.string.Please_select_start_end_date_and_time), Toast.LENGTH_SHORT).show()
            return false
        } else if (startDate.equals(null) || startDate.equals("")) {
            Toast.makeText(context, context.getString(R.string.Please_select_start_date_and_time), Toast.LENGTH_SHORT).show()
            return false

        } else if (endDate.equals(null) || endDate.equals("")) {
            Toast.makeText(context, context.getString(R.string.Please_select_end_date_and_time), Toast.LENGTH_SHORT).show()
            return false

        } else {
            val date1 = format.parse("${startDate}:00")
            val date2 = format.parse("${endDate}:00")
            // An end that is earlier than the start is rejected before the length check.
            if(date2.before(date1)) {
                Toast.makeText(context, context.getString(R.string.Difference_between_start_date_and_end_date_should_be_maximum_of_3_days), Toast.LENGTH_SHORT).show()
                return false
            }

            // The value is in milliseconds. `days` below is a truncated whole-day count that is
            // only logged and does not affect the result.
            var difference: Long = date2.time - date1.time
            // At most 3 days: exactly 72 hours passes, 72 hours and a minute fails.
            var days = TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS)
            Log.d(TAG,"validateDates: "+days)


            // The limit is 3 × 86,400,000 = 259,200,000 ms. An end 72 hours after the start gives
            // exactly the limit and returns true.
            if (difference > TimeUnit.DAYS.toMillis(3)) {
                Toast.makeText(context, context.getString(R.string.Difference_between_start_date_and_end_date_should_be_maximum_of_3_days), Toast.LENGTH_SHORT).show()
                return false
            } else {
                return true
            }


        }
    }


}
