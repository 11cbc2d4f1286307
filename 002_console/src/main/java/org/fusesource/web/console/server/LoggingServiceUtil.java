/*
 * Searches a log file under the broker's data directory for lines at or above a chosen severity,
 * and lists the log files that can be searched. getMatchingItems first checks through
 * isInsideLogDirectory that the path resolves inside the data directory. It then memory-maps and
 * decodes the whole file and walks it line by line with the pattern that getPatternForLevel picks,
 * keeping only the newest maxResults hits with their 1-based line numbers. The path check and
 * getLogFiles find the data directory the same way: from ACTIVEMQ_HOME, or two levels above the
 * working directory when that variable is unset or empty.
 */
package org.fusesource.web.console.server;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.fusesource.web.console.client.common.util.LogFile;
import org.fusesource.web.console.client.common.util.LogMessage;
import org.fusesource.web.console.client.common.util.SearchResults;

public class LoggingServiceUtil {
    private static final Log LOG = LogFactory.getLog(LoggingServiceUtil.class);
    private static final int DEFAULT_MAXRESULT = 1000;
    /**
     * In MULTILINE mode ^ matches at the start of the input and after each line terminator except
     * at the very end, and . stops at a terminator. So each find() yields one line without its
     * terminator, and an empty line yields an empty match.
     */
    private static final Pattern FULL_LINE_PATTERN = Pattern.compile("^.*",
                    Pattern.MULTILINE);
    /**
     * Each level pattern names its level and every more severe one, and find() searches the whole
     * line rather than its start. A DEBUG line whose message contains the word ERROR therefore
     * also passes an ERROR search.
     */
    private static final Pattern ANY_START_PATTERN = Pattern
                    .compile("(TRACE|DEBUG|INFO|WARN|ERROR|FATAL)");
    private static final Pattern FATAL_START_PATTERN = Pattern
                    .compile("FATAL");
    private static final Pattern ERROR_START_PATTERN = Pattern
                    .compile("(ERROR|FATAL)");
    private static final Pattern WARN_START_PATTERN = Pattern
                    .compile("(WARN|ERROR|FATAL)");
    private static final Pattern INFO_START_PATTERN = Pattern
                    .compile("(INFO|WARN|ERROR|FATAL)");
    private static final Pattern DEBUG_START_PATTERN = Pattern
                    .compile("(DEBUG|INFO|WARN|ERROR|FATAL)");

    /**
     * Returns the count of every line read plus the newest matching lines; maxResults of zero or
     * less means 1000. With includeStacks, lines holding no level word that directly follow a hit
     * are kept as its stack trace. An empty name, a path outside the data directory or a missing
     * file gives IllegalArgumentException, and other I/O errors give IllegalStateException.
     */
    public static SearchResults getMatchingItems(String logFile, String level,
                    int maxResults, boolean includeStacks) {
        if (logFile == null || logFile.equals("")) {
            throw new IllegalArgumentException("No Log file specified");
        }
        if (maxResults <= 0) {
            maxResults = DEFAULT_MAXRESULT;
        }
        // A LinkedList keeps removing the oldest entry at index 0 cheap.
        List<LogMessage> list = new LinkedList<LogMessage>();
        int lineCount = 0;
        RandomAccessFile raf = null;
        try {
            File file = new File(logFile);
            if (!isInsideLogDirectory(file)) {
                throw new IllegalArgumentException(
                                "Log file is not in the log directory");
            }
            raf = new RandomAccessFile(file, "r");
            FileChannel fc = raf.getChannel();

            // The whole file is mapped and decoded at once in the platform's default encoding, so
            // memory use grows with the file size.
            MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc
                            .size());
            CharBuffer cb = Charset.forName(System.getProperty("file.encoding"))
                            .decode(bb);
            Matcher lines = FULL_LINE_PATTERN.matcher(cb);
            Matcher target = null;
            Matcher any = null;
            boolean hit = false;
            while (lines.find()) {
                lineCount++;
                // The matchers are built on the first line and then reset for each later line, so
                // an empty file never consults the level.
                if (target == null) {
                    target = getPatternForLevel(level).matcher("");
                    any = ANY_START_PATTERN.matcher("");
                }
                CharSequence line = cb
                                .subSequence(lines.start(), lines.end());
                target.reset(line);
                if (target.find()) {
                    list.add(new LogMessage(lineCount, line.toString()));
                    if (list.size() > maxResults) {
                        list.remove(0);
                    }
                    hit = true;
                } else if (!includeStacks || !hit) {
                    continue;
                } else {
                    // lines without a level that follow a hit belong to its stack trace
                    any.reset(line);
                    // A line that carries a level but fails the target pattern ends the trace, so
                    // hit is cleared and later unlevelled lines are dropped until the next hit.
                    if (!any.find()) {
                        list.add(new LogMessage(lineCount, line.toString()));
                        if (list.size() > maxResults) {
                            list.remove(0);
                        }
                    } else {
                        hit = false;
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // A missing or unreadable file is reported as a bad argument rather than as a server
            // fault.
            throw new IllegalArgumentException(e.getMessage(), e);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        } finally {
            // Closing the file also closes its channel.
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    LOG.error(e.getMessage());
                }
            }
        }
        return new SearchResults(lineCount, list
                        .toArray(new LogMessage[list.size()]));
    }

    /**
     * Both paths are made canonical, which removes .. segments and resolves links, and the file's
     * path must start with the data directory plus a separator. The trailing separator stops a
     * sibling such as data2 from passing, and it also makes the directory itself fail the check.
     */
    private static boolean isInsideLogDirectory(File file) throws IOException {
        String amqHome = System.getenv("ACTIVEMQ_HOME");
        File dir;
        if (amqHome == null || amqHome.equals("")) {
            dir = new File(System.getProperty("user.dir") + File.separator
                            + ".." + File.separator + ".." + File.separator
                            + "data");
        } else {
            dir = new File(amqHome + File.separator + "data");
        }
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Matches exact, case-sensitive names; TRACE and any unknown name fall back to the pattern
     * that accepts every level.
     */
    private static Pattern getPatternForLevel(String targetLevel) {
        if (targetLevel.equals("FATAL")) {
            return FATAL_START_PATTERN;
        } else if (targetLevel.equals("ERROR")) {
            return ERROR_START_PATTERN;
        } else if (targetLevel.equals("WARN")) {
            return WARN_START_PATTERN;
        } else if (targetLevel.equals("INFO")) {
            return INFO_START_PATTERN;
        } else if (targetLevel.equals("DEBUG")) {
            return DEBUG_START_PATTERN;
        }

        return ANY_START_PATTERN;
    }

    /**
     * Returns at most one entry, activemq.log in the data directory, and an empty array when that
     * file does not exist.
     */
    public static LogFile[] getLogFiles() {
        List<LogFile> list = new ArrayList<LogFile>();
        Map<String, String> variables = System.getenv();
        String amqHome = variables.get("ACTIVEMQ_HOME");
        if (amqHome == null || amqHome.equals("")) {
            File file = new File(System.getProperty("user.dir")
                            + File.separator + ".." + File.separator + ".."
                            + File.separator + "data" + File.separator
                            + "activemq.log");

            if (file.exists())
                list.add(new LogFile("activemq.log", file.getAbsolutePath()));
        } else {

            File file = new File(amqHome + File.separator + "data"
                            + File.separator + "activemq.log");

            if (file.exists())
                list.add(new LogFile("activemq.log", file.getAbsolutePath()));
        }
        return list.toArray(new LogFile[list.size()]);
    }

}
