package com.syrivan.fmsmdvr.commonclasses

import android.content.Context

import com.syrivan.fmsmdvr.R

class Constants {
    companion object{
        /**
         * The two constants differ only in the case of one letter.
         */
        const val No_Records_found = "No Records found"
        const val No_records_found = "No records found"

        const val Moving = "Moving"
        const val Idle = "Idle"
        const val Stopped = "Stopped"
        const val Inactive = "Inactive"
        const val Out_Of_Service = "Out Of Service"
        /**
         * Matching ignores case and tests the statuses in order: Moving, Idle, Stopped, Inactive.
         * The first one found wins, and the result is the localized label, " - " and the
         * direction read from the text without that status word. Any other text, Out Of Service
         * included, gives the NA string.
         */
        fun getVehicleStatusValue(context: Context, localStr:String): String
        {
            if (localStr.contains("Moving",true))
                return context.getString(R.string.Moving)  + " - " + getDirectionValue(
                    context,
                    localStr.replace("Moving", "", true)
                )
            if (localStr.contains("Idle",true))
                return context.getString(R.string.Idle)  + " - " + getDirectionValue(
                    context,
                    localStr.replace("Idle", "", true)
                )
            if (localStr.contains("Stopped",true))
                return context.getString(R.string.Stopped)  + " - " + getDirectionValue(
                    context,
                    localStr.replace("Stopped", "", true)
                )
            if (localStr.contains("Inactive",true))
                return context.getString(R.string.Inactive)  + " - " + getDirectionValue(
                    context,
                    localStr.replace("Inactive", "", true)
                )

            return context.getString(R.string.NA)
        }
        /**
         * Letters are tested as case-insensitive substrings in the listed order, the two-letter
         * directions before the single ones, and the first hit decides. If none match, the result
         * is "".
         */
        fun getDirectionValue(context: Context, direction:String) : String
        {
            if (direction.contains("NE",true))
            {
                return context.getString(R.string.NE)
            }
            else if (direction.contains("NW",true))
            {
                return context.getString(R.string.NW)
            }
            else if (direction.contains("SE",true))
            {
                return context.getString(R.string.SE)
            }
            else if (direction.contains("SW",true))
            {
                return context.getString(R.string.SW)
            }
            else if (direction.contains("E",true))
            {
                return context.getString(R.string.E)
            }
            else if (direction.contains("W",true))
            {
                return context.getString(R.string.W)
            }
            else if (direction.contains("N",true))
            {
                return context.getString(R.string.N)
            }
            else if (direction.contains("S",true))
            {
                return context.getString(R.string.S)
            }

            return ""
        }

    }
}
