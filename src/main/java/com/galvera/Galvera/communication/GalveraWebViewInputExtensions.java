/*
 * JavaScript source strings for a web view to evaluate, each written as a self-invoking function.
 * The date snippet marks every field it handles with data-galvera-picker, so running it again
 * skips that field, and it hides the original input while keeping it as the value holder. Its
 * lists pad values below 10 with a zero, so month 3 becomes "03". Any change in one list rewrites
 * the whole value from all three lists, and the year list covers the current year and the hundred
 * before it.
 */
package com.galvera.Galvera.communication;

import org.json.JSONObject;

/**
 * Scripts that the sign-in screens inject into their pages to help with input.
 */
public final class GalveraWebViewInputExtensions {
    /**
     * Old web views (SDK 18 and below) show a date field as plain text: this puts year, month and
     * day lists in front of each, which fill it in as yyyy-mm-dd.
     */
    public static final String DATE_PICKER_JS_SNIPPET = "(function () {"
            + " var inputs = document.querySelectorAll('input[type=date]');"
            + " for (var i = 0; i < inputs.length; i++) (function (input) {"
            + "  if (input.getAttribute('data-galvera-picker')) return;"
            + "  input.setAttribute('data-galvera-picker', '1'); input.style.display = 'none';"
            + "  var parts = (input.value || '').split('-'), year = new Date().getFullYear();"
            + "  function update() { input.value = y.value + '-' + m.value + '-' + d.value; }"
            + "  function list(from, to, value) { var s = document.createElement('select');"
            + "   for (var v = from; v <= to; v++) { var o = document.createElement('option');"
            + "    o.value = o.text = (v < 10 ? '0' : '') + v; s.appendChild(o); }"
            + "   if (value) s.value = value; s.onchange = update;"
            + "   input.parentNode.insertBefore(s, input); return s; }"
            + "  var y = list(year - 100, year, parts[0]), m = list(1, 12, parts[1]), d = list(1, 31, parts[2]);"
            + " })(inputs[i]); })();";

    /**
     * For phones: a bar with the done text along the bottom while a text field has the focus;
     * tapping it ends the input and so hides the keyboard.
     */
    public static String textInputJsSnippet(String doneText) {
        // doneText goes through JSONObject.quote, so quotes and backslashes in it become a valid
        // JS string literal instead of breaking the script. window.galveraDoneBar makes a second
        // injection do nothing. Cancelling mousedown's default keeps focus in the field until blur
        // runs. The bar appears on focusin of an INPUT or TEXTAREA and disappears on any focusout.
        // Its z-index is the largest 32-bit value, so it stays above page content.
        return "(function () {"
                + " if (window.galveraDoneBar) return;"
                + " var bar = document.createElement('div'); bar.textContent = " + JSONObject.quote(doneText) + ";"
                + " bar.style.cssText = 'position:fixed;left:0;right:0;bottom:0;padding:12px;text-align:right;"
                + "background:#eeeeee;color:#1565c0;font:bold 16px sans-serif;display:none;z-index:2147483647';"
                + " bar.addEventListener('mousedown', function (e) { e.preventDefault();"
                + "  if (document.activeElement) document.activeElement.blur(); });"
                + " document.body.appendChild(bar); window.galveraDoneBar = bar;"
                + " document.addEventListener('focusin', function (e) {"
                + "  if (/^(INPUT|TEXTAREA)$/.test(e.target.tagName)) bar.style.display = 'block'; });"
                + " document.addEventListener('focusout', function () { bar.style.display = 'none'; });"
                + " })();";
    }
}
