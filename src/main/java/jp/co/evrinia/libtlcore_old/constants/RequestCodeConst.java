/*
 * Declares an empty class with no fields or methods.
 */
package jp.co.evrinia.libtlcore_old.constants;

public class RequestCodeConst {
}
