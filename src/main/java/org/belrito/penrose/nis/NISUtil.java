/*
 * Fills a caller-supplied AttributeValues holder with directory attributes built from NIS entries,
 * taken either from a JNDI Attributes search result or from a raw map line. The first getValues
 * copies attributes through the source's field configs. The second picks a parser from the object
 * type string and falls back to a generic map-entry parser for unknown types. Each parser writes a
 * "primaryKey."-prefixed value identifying the entry plus the plain attributes, using add where a
 * key can take several values. Construction throws unless the license check passes, so no parsing
 * can run before it.
 */
package org.belrito.penrose.nis;

import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

import org.belrito.penrose.PenroseFactory;
import org.belrito.penrose.PenroseProFactory;
import org.belrito.penrose.mapping.AttributeValues;
import org.belrito.penrose.partition.FieldConfig;
import org.belrito.penrose.partition.SourceConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NISUtil {

    /**
     * Shared by every method, and used only for debug tracing of the input and the values
     * produced.
     */
    public Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Throws unless getInstance returns a PenroseProFactory whose checkLicense returns true, and
     * both failures give the same message.
     */
    public NISUtil() throws Exception {
        PenroseFactory factory = PenroseProFactory.getInstance();
        if (!(factory instanceof PenroseProFactory)) throw new Exception("Invalid license.");

        PenroseProFactory proFactory = (PenroseProFactory)factory;
        if (!proFactory.checkLicense()) throw new Exception("Invalid license.");
    }

    /**
     * Logs every attribute of the search result first. It then stores name both as the primary-key
     * value and as a value of the primary-key field. Finally it copies each configured field found
     * in attributes under its original name, storing it under the field's own name.
     */
    public void getValues(String name, SourceConfig sourceConfig, Attributes attributes, AttributeValues values) throws Exception {

        log.debug("Search Result: "+name);
        for (NamingEnumeration attrEnum=attributes.getAll(); attrEnum.hasMore(); ) {
            Attribute attribute = (Attribute)attrEnum.next();
            String attributeName = attribute.getID();
            for (NamingEnumeration valueEnum = attribute.getAll(); valueEnum.hasMore(); ) {
                Object value = valueEnum.next();
                log.debug(" - "+attributeName+": "+value+" ("+value.getClass().getName()+")");
            }
        }

        Collection pkFieldConfigs = sourceConfig.getPrimaryKeyFieldConfigs();
        // Only the first primary-key field config is used, and an empty collection makes next()
        // throw NoSuchElementException.
        FieldConfig pkFieldConfig = (FieldConfig)pkFieldConfigs.iterator().next();
        String pkName = pkFieldConfig.getName();

        values.set("primaryKey."+pkName, name);
        log.debug("Result: "+pkName+"="+name);

        values.add(pkName, name);
        log.debug(" - "+pkName+": "+name+" ("+name.getClass().getName()+")");

        Collection fieldConfigs = sourceConfig.getFieldConfigs();
        for (Iterator i=fieldConfigs.iterator(); i.hasNext();) {
            FieldConfig fieldConfig = (FieldConfig)i.next();
            String origFieldName = fieldConfig.getOriginalName();
            String fieldName = fieldConfig.getName();

            Attribute attribute = attributes.get(origFieldName);
            // Fields absent from the result are skipped rather than stored empty.
            if (attribute == null) continue;

            for (NamingEnumeration valueEnum = attribute.getAll(); valueEnum.hasMore(); ) {
                Object value = valueEnum.next();
                log.debug(" - "+fieldName+": "+value+" ("+value.getClass().getName()+")");
                values.add(fieldName, value);
            }
        }
    }

    /**
     * The entry text comes from object.toString(). Because the literal is on the left of each
     * equals, a null type matches nothing and falls through to parseNISObject, as does any name
     * not listed; matching is case-sensitive.
     */
    public void getValues(String type, String name, Object object, AttributeValues values) throws Exception {
        String line = object.toString();
        log.debug("Parsing "+name+": "+line+" ("+type+")");

        if ("posixAccount".equals(type)) {
            parsePosixAccount(line, values);

        } else if ("nisMailAlias".equals(type)) {
            parseNISMailAlias(name, line, values);

        } else if ("ipHost".equals(type)) {
            parseIPHost(line, values);

        } else if ("posixGroup".equals(type)) {
            parsePosixGroup(line, values);

        } else if ("ipService".equals(type)) {
            parseIPService(line, values);

        } else if ("oncRpc".equals(type)) {
            parseONCRpc(line, values);

        } else if ("ipProtocol".equals(type)) {
            parseIPProtocol(line, values);

        } else if ("nisNetgroup".equals(type)) {
            parseNISNetgroup(name, line, values);

        } else if ("ieee802Device".equals(type)) {
            parseIEEE802Device(name, line, values);

        } else if ("bootableDevice".equals(type)) {
            parseBootableDevice(name, line, values);

        } else if ("ipNetwork".equals(type)) {
            parseIPNetwork(name, line, values);

        } else if ("automount".equals(type)) {
            parseAutoMount(name, line, values);

        } else if ("nisMap".equals(type)) {
            parseNISMap(name, values);

        } else {
            parseNISObject(type, name, line, values);
        }
    }

    /**
     * Keeps the whole line as nisMapEntry and the type as nisMapName, with name as both key and
     * cn.
     */
    public void parseNISObject(String mapName, String name, String line, AttributeValues values) throws Exception {
        values.set("primaryKey.cn", name);
        values.set("cn", name);
        values.set("nisMapEntry", line);
        values.set("nisMapName", mapName);
    }

    public void parseAutoMount(String name, String line, AttributeValues values) throws Exception {
        values.set("primaryKey.cn", name);
        values.set("cn", name);
        values.add("automountInformation", line);
    }

    /**
     * Only the map name is recorded; the entry text is not read.
     */
    public void parseNISMap(String name, AttributeValues values) throws Exception {
        values.set("primaryKey.nisMapName", name);
        values.set("nisMapName", name);
    }

    /**
     * Splits a passwd-style line on colons into name, password, uid number, gid number, gecos,
     * home and shell. For example, "joe:x:500:500:Joe Q Public,Room 1:/home/joe:/bin/sh" gives uid
     * joe, no userPassword, cn "Joe Q Public" and sn "Public". Fewer than five fields make
     * tokens[4] throw ArrayIndexOutOfBoundsException.
     */
    public void parsePosixAccount(String line, AttributeValues values) throws Exception {
        String tokens[] = line.split(":");

        values.set("primaryKey.uid", tokens[0]);
        values.set("uid", tokens[0]);

        String userPassword = tokens[1];
        // The values "", "!!", "*" and "x" are never stored as userPassword.
        if (!"".equals(userPassword) && !"!!".equals(userPassword) && !"*".equals(userPassword) && !"x".equals(userPassword)) {
            values.set("userPassword", userPassword);
        }

        values.set("uidNumber", tokens[2]);
        values.set("gidNumber", tokens[3]);

        String gecos = tokens[4];
        if (!"".equals(gecos)) {
            values.set("gecos", gecos);
        }

        String s[] = gecos.split(",");
        if (s.length >= 1 && !"".equals(s[0])) {
            values.set("cn", s[0]);

            // lastIndexOf returns -1 when the name has no space, so substring(0) makes sn the
            // whole first gecos part.
            int i = s[0].lastIndexOf(" ");
            values.set("sn", s[0].substring(i+1));
        }

        // split drops trailing empty strings, so an empty home or shell at the end leaves that
        // attribute unset.
        if (tokens.length > 5) values.set("homeDirectory", tokens[5]);
        if (tokens.length > 6) values.set("loginShell", tokens[6]);
    }

    public void parseNISMailAlias(String name, String line, AttributeValues values) throws Exception {
        values.set("primaryKey.cn", name);
        values.set("cn", name);

        // Commas and spaces both delimit, and runs of them yield no empty tokens, so "a, b" gives
        // members a and b.
        StringTokenizer st = new StringTokenizer(line, ", ");
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            values.add("rfc822mailMember", token);
        }
    }

    /**
     * Parses name:password:gid:members with the same password filter as accounts. A line such as
     * "staff:x:50:" has length 3 after split, so no memberUid is added.
     */
    public void parsePosixGroup(String line, AttributeValues values) throws Exception {
        String tokens[] = line.split(":");

        values.set("primaryKey.cn", tokens[0]);
        values.set("cn", tokens[0]);

        String userPassword = tokens[1];
        if (!"".equals(userPassword) && !"!!".equals(userPassword) && !"*".equals(userPassword) && !"x".equals(userPassword)) {
            values.set("userPassword", userPassword);
        }

        values.set("gidNumber", tokens[2]);

        if (tokens.length > 3) {
            String members = tokens[3];
            tokens = members.split(",");

            for (int i=0; i<tokens.length; i++) {
                values.add("memberUid", tokens[i]);
            }
        }
    }

    /**
     * The first whitespace token is the address and the second is the canonical name used as key.
     * Any remaining tokens are added as further cn values. A line with fewer than two tokens
     * throws NoSuchElementException.
     */
    public void parseIPHost(String line, AttributeValues values) throws Exception {
        StringTokenizer st = new StringTokenizer(line);

        values.set("ipHostNumber", st.nextToken());
        String hostname = st.nextToken();

        values.set("primaryKey.cn", hostname);
        values.set("cn", hostname);

        while (st.hasMoreTokens()) {
            values.add("cn", st.nextToken());
        }
    }

    /**
     * For "ssh 22/tcp sshd" this sets name and cn to ssh, port 22 and protocol tcp, keys on both
     * port and protocol, and adds sshd as another cn. A port token without "/" makes tokens[1]
     * throw.
     */
    public void parseIPService(String line, AttributeValues values) throws Exception {
        StringTokenizer st = new StringTokenizer(line);

        String name = st.nextToken();

        values.set("name", name);
        values.set("cn", name);

        String tokens[] = st.nextToken().split("/");

        values.set("ipServicePort", tokens[0]);
        values.set("ipServiceProtocol", tokens[1]);

        values.set("primaryKey.ipServicePort", tokens[0]);
        values.set("primaryKey.ipServiceProtocol", tokens[1]);

        while (st.hasMoreTokens()) {
            values.add("cn", st.nextToken());
        }
    }

    /**
     * Expects the name, then the RPC number, then aliases, which are added as extra cn values.
     */
    public void parseONCRpc(String line, AttributeValues values) throws Exception {
        StringTokenizer st = new StringTokenizer(line);

        String name = st.nextToken();

        values.set("primaryKey.cn", name);
        values.set("cn", name);

        values.set("oncRpcNumber", st.nextToken());

        while (st.hasMoreTokens()) {
            values.add("cn", st.nextToken());
        }
    }

    /**
     * Same layout as RPC lines, with name, protocol number and aliases, for example "tcp 6 TCP".
     */
    public void parseIPProtocol(String line, AttributeValues values) throws Exception {
        StringTokenizer st = new StringTokenizer(line);

        String name = st.nextToken();

        values.set("primaryKey.cn", name);
        values.set("cn", name);

        values.set("ipProtocolNumber", st.nextToken());

        while (st.hasMoreTokens()) {
            values.add("cn", st.nextToken());
        }
    }

    /**
     * Tokens wrapped in parentheses are stored without them as triples, so "(host,user,domain)"
     * gives host,user,domain, while bare tokens name member netgroups. A triple containing spaces
     * is split by the tokenizer and does not match the parenthesis test.
     */
    public void parseNISNetgroup(String name, String line, AttributeValues values) throws Exception {
        values.set("primaryKey.cn", name);
        values.set("cn", name);

        StringTokenizer st = new StringTokenizer(line);
        while (st.hasMoreTokens()) {
            String s = st.nextToken();
            if (s.startsWith("(") && s.endsWith(")")) {
                s = s.substring(1, s.length()-1);
                values.add("nisNetgroupTriple", s);

            } else {
                values.add("memberNisNetgroup", s);
            }
        }
    }

    /**
     * The first token is the MAC address and later tokens become extra cn values, while key and
     * first cn come from name. An empty line throws NoSuchElementException.
     */
    public void parseIEEE802Device(String name, String line, AttributeValues values) throws Exception {
        StringTokenizer st = new StringTokenizer(line);

        values.set("primaryKey.cn", name);
        values.set("cn", name);
        values.set("macAddress", st.nextToken());

        while (st.hasMoreTokens()) {
            values.add("cn", st.nextToken());
        }
    }

    /**
     * Every whitespace token of the line becomes one bootParameter value.
     */
    public void parseBootableDevice(String name, String line, AttributeValues values) throws Exception {
        StringTokenizer st = new StringTokenizer(line);

        values.set("primaryKey.cn", name);
        values.set("cn", name);

        while (st.hasMoreTokens()) {
            values.add("bootParameter", st.nextToken());
        }
    }

    /**
     * Unlike the other parsers, the key comes from name but cn comes from the line's first token,
     * so the two can differ. The second token is the network number.
     */
    public void parseIPNetwork(String name, String line, AttributeValues values) throws Exception {
        StringTokenizer st = new StringTokenizer(line);

        values.set("primaryKey.cn", name);
        values.set("cn", st.nextToken());
        values.set("ipNetworkNumber", st.nextToken());

        while (st.hasMoreTokens()) {
            values.add("cn", st.nextToken());
        }
    }
}
