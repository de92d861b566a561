package com.example.bottom_nav.tools

import android.text.InputFilter
import android.text.Spanned

import java.util.regex.Pattern

class LetterInputFilter : InputFilter{
    private val maxLength = 20

    /**
     * Accepts only ASCII letters, digits and spaces, up to 20 characters in all; null keeps the
     * typed text and "" drops it.
     */
    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
        val letterPattern = Pattern.compile("[a-zA-Z0-9 ]+")
        // An empty source, as in a deletion, fails the pattern, but returning "" still removes the
        // text.
        val matcher = letterPattern.matcher(source!!)
        if(matcher.matches()){

            // The selected text (dstart to dend) is replaced, so it doesn't count.
            val newLength = if (dest != null) dest.length - (dend - dstart) + end - start else end
            return if(newLength <= maxLength){
                null
            }else{
                // do not allow to input
                ""
            }
        }else{
           // do not allow to input anything
            return ""
        }
    }
}
