package com.galrara.gcf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class URITest {
    @Test
    void refusesABadCharacterWhereverItStands() {
        for (String bad : new String[] { "http://h/a b", "http://h/ab c", "http://h/p?a b", "comm:C OM0",
                "comm:CO M0", "http://h/a%zz", "http://h/ab%zz", "x:a|b", "socket://h:1#a b" }) {
            assertThrows(IllegalArgumentException.class, () -> new URI(bad), bad);
        }
    }

    @Test
    void readsTheLenientForms() {
        URI server = new URI("socket://:5000");
        assertEquals("socket", server.getProtocol());
        assertEquals("", server.getHost());
        assertEquals("5000", server.getPort());
        assertEquals("", new URI("socket://").getHost());
        assertEquals("", new URI("file:///E:/x%20y/z;p").getHost());
        assertEquals("localhost", new URI("btspp://localhost:0123456789ABCDEF;name=Foo").getHost());
        assertEquals("localhost", new URI("irdaobex://localhost;ias=Foo").getHost());
        assertEquals("comm:COM0;baudrate=9600", new URI("comm:COM0;baudrate=9600").toString());
    }
}
