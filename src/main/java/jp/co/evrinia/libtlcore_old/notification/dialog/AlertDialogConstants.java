package jp.co.evrinia.libtlcore_old.notification.dialog;

/**
 * Empty class with no constants or members.
 */
public class AlertDialogConstants {
}
