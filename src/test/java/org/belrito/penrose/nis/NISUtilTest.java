/*
 * Tests how NISUtil turns NIS map lines into AttributeValues, with one test per map type or rule,
 * and how it converts a directory search result by field configs. Every test but the first gets
 * its NISUtil from nisUtil(), so no license resources are needed. parse feeds a fresh
 * AttributeValues, and assertValues compares one attribute's values, in order, with an expected
 * array.
 */
package org.belrito.penrose.nis;

import java.util.Arrays;
import java.util.Collection;

import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;

import org.belrito.penrose.mapping.AttributeValues;
import org.belrito.penrose.partition.FieldConfig;
import org.belrito.penrose.partition.SourceConfig;
import org.junit.Test;
import org.objenesis.ObjenesisStd;
import org.slf4j.LoggerFactory;

import static org.junit.Assert.*;

public class NISUtilTest {

    /**
     * The constructor must throw with exactly this message; if it does not throw, fail raises an
     * AssertionError, which is not an Exception, so it escapes the catch and fails the test.
     */
    @Test
    public void constructionRefusedWithoutLicense() {
        try {
            new NISUtil();
            fail("NISUtil was created without a license");
        } catch (Exception e) {
            assertEquals("Invalid license.", e.getMessage());
        }
    }

    /**
     * The jobs begin behind the license check: the constructor is not run.
     */
    private static NISUtil nisUtil() {
        // Objenesis creates the object without calling any constructor, so instance fields, log
        // among them, keep their default null; log is filled in here.
        NISUtil nisUtil = new ObjenesisStd().newInstance(NISUtil.class);
        nisUtil.log = LoggerFactory.getLogger(NISUtil.class);
        return nisUtil;
    }

    private static AttributeValues parse(String type, String name, String line) throws Exception {
        AttributeValues values = new AttributeValues();
        nisUtil().getValues(type, name, line, values);
        return values;
    }

    /**
     * Order matters: AttributeValues keeps values in insertion order, so the expected array lists
     * them in the order the parser adds them; a missing attribute gives null and fails against any
     * list.
     */
    private static void assertValues(AttributeValues values, String name, String[] expected) {
        Collection c = values.get(name);
        assertEquals(name, Arrays.asList(expected), c == null ? null : Arrays.asList(c.toArray()));
    }

    @Test
    public void parsesPosixAccountLine() throws Exception {
        // The fields split at colons; the gecos "Joe Q Smith,Room 1" is kept whole, the part
        // before its comma becomes cn, and the last word of that, Smith, becomes sn.
        AttributeValues values = parse("posixAccount", "joe", "joe:secret:500:100:Joe Q Smith,Room 1:/home/joe:/bin/sh");
        assertValues(values, "primaryKey.uid", new String[] { "joe" });
        assertValues(values, "userPassword", new String[] { "secret" });
        assertValues(values, "uidNumber", new String[] { "500" });
        assertValues(values, "gidNumber", new String[] { "100" });
        assertValues(values, "gecos", new String[] { "Joe Q Smith,Room 1" });
        assertValues(values, "cn", new String[] { "Joe Q Smith" });
        assertValues(values, "sn", new String[] { "Smith" });
        assertValues(values, "homeDirectory", new String[] { "/home/joe" });
        assertValues(values, "loginShell", new String[] { "/bin/sh" });
    }

    @Test
    public void placeholderPasswordsAreNotStored() throws Exception {
        // Each placeholder (empty, "!!", "*" or "x") must leave userPassword unset for both
        // accounts and groups, while a real value such as "secret" is kept.
        String placeholders[] = { "", "!!", "*", "x" };
        for (int i=0; i<placeholders.length; i++) {
            assertNull(parse("posixAccount", "joe", "joe:"+placeholders[i]+":500:100:Joe").get("userPassword"));
            assertNull(parse("posixGroup", "staff", "staff:"+placeholders[i]+":50:joe").get("userPassword"));
        }
        assertValues(parse("posixGroup", "staff", "staff:secret:50:"), "userPassword", new String[] { "secret" });
    }

    @Test
    public void optionalFieldsAreSkipped() throws Exception {
        // With only five fields, cn and sn both come from the whole gecos "Joe"; an empty gecos
        // sets neither gecos nor cn, and an empty member list sets no memberUid.
        AttributeValues account = parse("posixAccount", "joe", "joe:x:500:100:Joe");
        assertValues(account, "cn", new String[] { "Joe" });
        assertValues(account, "sn", new String[] { "Joe" });
        assertNull(account.get("homeDirectory"));
        assertNull(account.get("loginShell"));

        AttributeValues noGecos = parse("posixAccount", "joe", "joe:x:500:100::/home/joe");
        assertNull(noGecos.get("gecos"));
        assertNull(noGecos.get("cn"));
        assertValues(noGecos, "homeDirectory", new String[] { "/home/joe" });

        assertNull(parse("posixGroup", "staff", "staff:x:50:").get("memberUid"));
        AttributeValues group = parse("posixGroup", "staff", "staff:x:50:joe,ann");
        assertValues(group, "memberUid", new String[] { "joe", "ann" });
    }

    @Test
    public void ipServiceIsKeyedByPortAndProtocol() throws Exception {
        // The key "http/tcp" is not stored as cn; port 80 and protocol tcp form the key instead,
        // and the service name and each alias become cn values in line order.
        AttributeValues values = parse("ipService", "http/tcp", "http 80/tcp www");
        assertValues(values, "primaryKey.ipServicePort", new String[] { "80" });
        assertValues(values, "primaryKey.ipServiceProtocol", new String[] { "tcp" });
        assertNull(values.get("primaryKey.cn"));
        assertValues(values, "cn", new String[] { "http", "www" });
    }

    @Test
    public void splitsMembersOfNetgroupsAndMailAliases() throws Exception {
        // Parenthesised groups become triples without their brackets, and bare words become member
        // netgroups; mail alias members split at commas, with the spaces around them dropped.
        AttributeValues netgroup = parse("nisNetgroup", "admins", "(host1,joe,example) staff (-,ann,)");
        assertValues(netgroup, "nisNetgroupTriple", new String[] { "host1,joe,example", "-,ann," });
        assertValues(netgroup, "memberNisNetgroup", new String[] { "staff" });

        AttributeValues alias = parse("nisMailAlias", "team", "joe,  ann, bob@example.com");
        assertValues(alias, "rfc822mailMember", new String[] { "joe", "ann", "bob@example.com" });
    }

    @Test
    public void unknownTypeIsKeptAsGenericEntry() throws Exception {
        // A map type with no rule of its own keeps the whole line as nisMapEntry, records the map
        // name and is keyed by its name as cn.
        AttributeValues values = parse("printers", "lp0", "lp0 host=printhost");
        assertValues(values, "primaryKey.cn", new String[] { "lp0" });
        assertValues(values, "nisMapEntry", new String[] { "lp0 host=printhost" });
        assertValues(values, "nisMapName", new String[] { "printers" });
    }

    @Test
    public void convertsSearchResultByFieldConfig() throws Exception {
        SourceConfig sourceConfig = new SourceConfig();
        sourceConfig.addFieldConfig(new FieldConfig("uid", "uid", true));
        sourceConfig.addFieldConfig(new FieldConfig("uidNumber", "uidnumber", false));
        sourceConfig.addFieldConfig(new FieldConfig("homeDirectory", "home", false));

        // ignoreCase is true for these attributes. "uidnumber" is stored under the FieldConfig
        // name "uidNumber", "home" is absent from the result and skipped, and gecos has no
        // FieldConfig and is dropped. The key field uid is stored both plainly and with the
        // primaryKey prefix.
        BasicAttributes attributes = new BasicAttributes(true);
        attributes.put(new BasicAttribute("uid", "joe"));
        attributes.put(new BasicAttribute("uidnumber", "500"));
        attributes.put(new BasicAttribute("gecos", "Joe"));

        AttributeValues values = new AttributeValues();
        nisUtil().getValues("joe", sourceConfig, attributes, values);

        assertValues(values, "primaryKey.uid", new String[] { "joe" });
        assertValues(values, "uid", new String[] { "joe" });
        assertValues(values, "uidNumber", new String[] { "500" });
        assertNull(values.get("uidnumber"));
        assertNull(values.get("homeDirectory"));
        assertNull(values.get("gecos"));
    }
}
