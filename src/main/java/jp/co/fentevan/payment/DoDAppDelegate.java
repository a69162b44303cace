package jp.co.fentevan.payment;

/**
 * The name the expansion-file downloader starts; it is the root activity itself.
 */
public class DoDAppDelegate extends RootViewController {
}
