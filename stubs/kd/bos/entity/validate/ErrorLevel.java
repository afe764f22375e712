// Stand-in of the host platform's error levels of an operation's error entries.
package kd.bos.entity.validate;

public enum ErrorLevel {
    Error
}
