// Stand-in of the host platform's log factory, writing through java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return new Log() {
            @Override
            public void info(String message, Object... args) {
                write(Level.INFO, message, args);
            }

            @Override
            public void warn(String message, Object... args) {
                write(Level.WARNING, message, args);
            }

            @Override
            public void error(String message, Object... args) {
                write(Level.SEVERE, message, args);
            }

            @Override
            public void error(Throwable thrown) {
                write(Level.SEVERE, String.valueOf(thrown), thrown);
            }

            @Override
            public boolean isInfoEnabled() {
                return logger.isLoggable(Level.INFO);
            }

            private void write(Level level, String message, Object... args) {
                if (!logger.isLoggable(level)) {
                    return;
                }
                StringBuilder text = new StringBuilder(String.valueOf(message));
                Throwable thrown = null;
                for (Object arg : args == null ? new Object[0] : args) {
                    int at = text.indexOf("{}");
                    if (at >= 0) {
                        text.replace(at, at + 2, String.valueOf(arg));
                    } else if (arg instanceof Throwable) {
                        thrown = (Throwable) arg;
                    }
                }
                logger.log(level, text.toString(), thrown);
            }
        };
    }
}
