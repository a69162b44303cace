/*
 * An empty final class that declares no constants or methods.
 */
package jp.co.fentevan.payment;

public final class ReservedIds {
}
