/*
 * A checked exception with no fields or message of its own.
 */
package com.valvirio.animation;

public class DownloadException extends Exception
{
}
