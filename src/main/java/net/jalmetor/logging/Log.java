/*
 * Names the Logger type that LogFactory creates, caches and returns.
 */
package net.jalmetor.logging;

public interface Log extends Logger {
}
