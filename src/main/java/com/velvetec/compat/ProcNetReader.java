/*
 * Reads the kernel socket tables for TCP and UDP over IPv4 and IPv6, turns each row into a
 * Connection and tags it with the app that owns its uid. getConnections first maps installed
 * packages by uid. It then walks each table line by line, filters rows by state code, decodes the
 * hex address and port columns through parseAddress and parsePort, and builds a Connection whose
 * constructor formats the address text. Rows that repeat an earlier endpoint and process are
 * dropped through a hash set, and any row that fails to parse is skipped without stopping the
 * scan.
 */
package com.velvetec.compat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public class ProcNetReader
{
    /**
     * Ignores null and swallows any IOException, so cleanup in a finally block cannot throw.
     */
    private static void closeQuietly(Reader r)
    {
        if (r != null)
            try
            {
                r.close();
            }
            catch (IOException e) {}
    }

    /**
     * Decodes the address half of a "HEX:PORT" column, where the hex length picks the family: 8
     * chars for IPv4, 32 for IPv6, and any other length gives null. Any exception is rethrown as
     * IOException, so callers handle one type.
     */
    private static byte[] parseAddress(String line)
            throws IOException
    {
        try
        {
            String ip = line.trim().split(":")[0];
            byte[] bytes = parseIpv4Bytes(ip);
            if (bytes == null)
                bytes = parseIpv6Bytes(ip);
            return bytes;
        }
        catch (Exception e)
        {
            throw new IOException("Extract IP address bytes error: " + e);
        }
    }

    /**
     * Reads the hex part after the colon, so "0100007F:0050" gives 0x50 = 80. A missing colon or
     * bad hex becomes IOException.
     */
    private static int parsePort(String line)
            throws IOException
    {
        try
        {
            return Integer.parseInt(line.trim().split(":")[1], 16);
        }
        catch (Exception e)
        {
            throw new IOException("Extract Port error: " + e);
        }
    }

    /**
     * Maps the two-digit hex state code to a name. Codes outside 01 to 0B, such as "00", give
     * null. The map is rebuilt on every call.
     */
    private static String stateName(String stateCode)
    {
        Map<String, String> states = new HashMap();
        states.put("01", "ESTABLISHED");
        states.put("02", "SYN_SENT");
        states.put("03", "SYN_RECVD");
        states.put("04", "FIN_WAIT_1");
        states.put("05", "FIN_WAIT_2");
        states.put("06", "TIME_WAIT");
        states.put("07", "CLOSED");
        states.put("08", "CLOSE_WAIT");
        states.put("09", "LAST_ACK");
        states.put("0A", "LISTEN");
        states.put("0B", "CLOSING");
        return (String)states.get(stateCode);
    }

    /**
     * Two hex chars make each of the 4 bytes. Values above 7F wrap to negative bytes but keep the
     * right bits. Bad hex prints a trace and gives null.
     */
    private static byte[] parseIpv4Bytes(String hexIp)
    {
        hexIp = hexIp.trim();
        if (hexIp.length() != 8)
            return null;
        byte[] bytes = new byte[4];
        for (int i = 0; i < bytes.length; i++)
            try
            {
                bytes[i] = ((byte)Integer.parseInt(hexIp.substring(i * 2, i * 2 + 2), 16));
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
                return null;
            }
        // The table prints the address with its bytes in reverse of network order, so they are
        // flipped: "0100007F" parses to 01 00 00 7F and becomes 7F 00 00 01, which is 127.0.0.1.
        swapWords(bytes, 0);

        return bytes;
    }

    /**
     * Works like the IPv4 parser, but for a 16-byte address written as 32 hex chars.
     */
    private static byte[] parseIpv6Bytes(String hexIp)
    {
        hexIp = hexIp.trim();
        if (hexIp.length() != 32)
            return null;
        byte[] bytes = new byte[16];
        for (int i = 0; i < bytes.length; i++)
            try
            {
                bytes[i] = ((byte)Integer.parseInt(hexIp.substring(i * 2, i * 2 + 2), 16));
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
                return null;
            }

        // Each 32-bit word is reversed in place at offsets 0, 4, 8 and 12, while the order of the
        // words themselves is kept.
        for (int i = 0; i <= 12; i += 4)
            swapWords(bytes, i);

        return bytes;
    }

    // Reverses the order of the four bytes starting at offset.
    private static void swapWords(byte[] bytes, int offset)
    {
        byte tmp = bytes[offset];
        bytes[offset] = bytes[(offset + 3)];
        bytes[(offset + 3)] = tmp;
        tmp = bytes[(offset + 1)];
        bytes[(offset + 1)] = bytes[(offset + 2)];
        bytes[(offset + 2)] = tmp;
    }

    /**
     * Parses a decimal string and returns defaultValue for null or for text that is not a whole
     * int.
     */
    private static int parseIntOrDefault(String in, int defaultValue)
    {
        try {
            return Integer.parseInt(in);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Several packages can share one uid, so each uid maps to a list in the order the package
     * manager returns them. A null PackageManager gives an empty map.
     */
    private static Map<Integer, List<AppInfo>> mapAppsByUid(Context context) throws PackageManager.NameNotFoundException {
        Map<Integer, List<AppInfo>> appInfoMap = new HashMap();
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            for (PackageInfo packageInfo : pm.getInstalledPackages(4224)) {
                List<AppInfo> apps = (List)appInfoMap.get(Integer.valueOf(packageInfo.applicationInfo.uid));
                if (apps == null) {
                    apps = new ArrayList();
                    appInfoMap.put(Integer.valueOf(packageInfo.applicationInfo.uid), apps);
                }
                AppInfo app = new AppInfo();
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                app.processName = applicationInfo.processName;
                CharSequence cs = applicationInfo.loadLabel(pm);
                app.label = cs.toString();
                ((List)apps).add(app);
            }
        }
        return appInfoMap;
    }

    /**
     * Returns the connections from all four tables whose state code equals socketState, ignoring
     * case, or every connection when socketState is "00". Results are deduplicated and kept in
     * file order. A table that cannot be opened is skipped after a stack trace.
     */
    public static List<Connection> getConnections(Context context, String socketState) throws PackageManager.NameNotFoundException {
        List<Connection> connectionList = new LinkedList();
        Set<Integer> connectionHashSet = new HashSet();

        // Each spec holds the protocol, the IP family and the path to read. The first two are
        // copied into every Connection built from that file.
        String[][] inputSpecs = { { "tcp", "IPv4", "/proc/net/tcp" }, { "tcp", "IPv6", "/proc/net/tcp6" }, { "udp", "IPv4", "/proc/net/udp" }, { "udp", "IPv6", "/proc/net/udp6" } };
        FileReader fr = null;
        BufferedReader bufferedReader = null;

        // Built once, so each row needs only a map lookup rather than a package query.
        Map<Integer, List<AppInfo>> appInfoMap = mapAppsByUid(context);
        for (String[] inputSpec : inputSpecs)
            try
            {
                fr = new FileReader(new File(inputSpec[2]));
                bufferedReader = new BufferedReader(fr);
                while (true) {
                    try {
                        String line = bufferedReader.readLine();
                        if (line == null)
                            break;
                        line = line.trim();
                        // The column header row starts with "sl" and is skipped.
                        if (!line.startsWith("sl")) {
                            String[] fields = line.split("\\s+");
                            // Column 1 is the local address, 2 the remote, 3 the state and 7 the
                            // uid, so rows with fewer than eight columns are ignored.
                            if (fields.length >= 8) {
                                String protocol = inputSpec[0];
                                String ipVer = inputSpec[1];
                                String socketStateCode = fields[3].trim();
                                // "00" acts as a wildcard that keeps every state.
                                if ((!socketStateCode.equalsIgnoreCase(socketState)) && (!"00".equalsIgnoreCase(socketState)))
                                    continue;
                                byte[] localAddressBytes = parseAddress(fields[1].trim());
                                int localPort = parsePort(fields[1].trim());
                                int uid = parseIntOrDefault(fields[7].trim(), -1);
                                // Only the first package listed for the uid supplies the process
                                // name and label.
                                AppInfo appInfo = (AppInfo)((List)appInfoMap.get(Integer.valueOf(uid))).get(0);
                                Connection conn = new Connection(protocol, ipVer, socketStateCode, localAddressBytes, localPort, uid, appInfo.processName, appInfo.label);
                                // The remote endpoint is decoded only for states other than CLOSED
                                // and LISTEN. For those two states the remote fields stay null and
                                // -1.
                                if (conn.isSocketActive()) {
                                    byte[] remoteAddressBytes = parseAddress(fields[2].trim());
                                    int remotePort = parsePort(fields[2].trim());
                                    conn.setRemoteEndpoint(remoteAddressBytes, remotePort);
                                }
                                // The key joins the local and remote endpoint text, the process
                                // name and the remote address, so a row that repeats an earlier
                                // one is added once. Non-active rows contribute "null:-1" and
                                // "null" for their remote parts.
                                int hash = (conn.getLocalEndpoint() + conn.getRemoteEndpoint() + conn.getProcessName() + conn.getRemoteAddress()).hashCode();
                                if (connectionHashSet.add(Integer.valueOf(hash))) {
                                    connectionList.add(conn);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // a line that cannot be read or parsed is skipped
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs after each table, so no open reader is carried into the next file.
                closeQuietly(fr);
                closeQuietly(bufferedReader);
            }

        return connectionList;
    }

    /**
     * Turns 4 or 16 raw bytes into standard address text through InetAddress. Null or any other
     * length throws UnknownHostException, which makes getConnections drop that row.
     */
    private static String formatAddress(byte[] addressBytes)
            throws UnknownHostException
    {
        if (addressBytes == null)
            throw new UnknownHostException("ipAddress bytes is null");
        if (addressBytes.length == 4)
            return Inet4Address.getByAddress(addressBytes).getHostAddress();
        if (addressBytes.length == 16)
            return Inet6Address.getByAddress(null, addressBytes, 0).getHostAddress();

        throw new UnknownHostException("Address is neither 4 bytes or 16 bytes");
    }

    /**
     * Holds one socket row with its decoded endpoints and owning app. Address text is formatted as
     * soon as bytes are set, so a bad address fails at construction or in setRemoteEndpoint.
     */
    public static class Connection
    {
        private String protocol;
        private String ipFamily;
        /**
         * These defaults describe a closed socket until the constructor replaces them.
         */
        private String stateCode = "07";
        private String stateName = ProcNetReader.stateName(this.stateCode);
        private int uid = -1;
        private int localPort = -1;
        private int remotePort = -1;
        private byte[] localAddressBytes;
        private byte[] remoteAddressBytes;
        private String localAddress;
        private String remoteAddress;
        private String processName;
        private String appLabel;

        /**
         * Throws UnknownHostException from formatAddress when localAddressBytes is null or is not
         * 4 or 16 bytes long.
         */
        public Connection(String protocol, String ipFamily, String stateCode, byte[] localAddressBytes, int localPort, int uid, String processName, String appLabel)
                throws UnknownHostException
        {
            this.uid = uid;
            this.processName = processName;
            this.appLabel = appLabel;
            this.protocol = protocol;
            this.ipFamily = ipFamily;
            this.stateCode = stateCode;
            this.stateName = ProcNetReader.stateName(this.stateCode);
            this.localPort = localPort;
            this.localAddressBytes = localAddressBytes;
            this.localAddress = ProcNetReader.formatAddress(this.localAddressBytes);
        }

        public String getLocalEndpoint()
        {
            return this.localAddress + ":" + this.localPort;
        }

        public String getProcessName()
        {
            return this.processName;
        }

        /**
         * Gives "null:-1" until setRemoteEndpoint has been called.
         */
        public String getRemoteEndpoint()
        {
            return this.remoteAddress + ":" + this.remotePort;
        }

        public String getRemoteAddress()
        {
            return this.remoteAddress;
        }

        /**
         * Returns true for every state except CLOSED ("07") and LISTEN ("0A"), compared
         * case-insensitively. Codes that stateName cannot map still count as active.
         */
        public boolean isSocketActive()
        {
            return (!this.stateCode.equalsIgnoreCase("07")) && (!this.stateCode.equalsIgnoreCase("0A"));
        }

        /**
         * Port and bytes are stored before formatting, so a throw on bad bytes leaves them set
         * while remoteAddress stays unchanged.
         */
        public void setRemoteEndpoint(byte[] remoteAddressBytes, int remotePort)
                throws UnknownHostException
        {
            this.remotePort = remotePort;
            this.remoteAddressBytes = remoteAddressBytes;
            this.remoteAddress = ProcNetReader.formatAddress(this.remoteAddressBytes);
        }
    }

    /**
     * Holds the process name and display label taken from one package's ApplicationInfo.
     */
    private static class AppInfo
    {
        public String processName;
        public String label;
    }
}
