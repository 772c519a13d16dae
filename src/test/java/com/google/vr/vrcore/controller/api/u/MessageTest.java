/*
 * Encodes one message and checks its exact bytes, then parses them into a fresh instance and
 * checks that the parsed message and its clone both encode to those same bytes.
 */
package com.google.vr.vrcore.controller.api.u;

import static org.junit.Assert.assertArrayEquals;

import com.google.protobuf.nano.MessageNano;

import org.junit.Test;

public class MessageTest {

    @Test
    public void writesAndParsesBack() throws Exception {
        a message = new a();
        message.b = new a.a_2().b(1).c(2).a(300);

        // 300 takes two varint bytes: its low seven bits with the continuation bit set give 0xac,
        // and 300 >> 7 gives the 2 that follows.
        byte[] bytes = MessageNano.toByteArray(message);
        // field 1, length 7: field 1 = 1, field 2 = 2, field 3 = 300 as a two-byte varint
        assertArrayEquals(new byte[]{10, 7, 8, 1, 16, 2, 24, (byte) 0xac, 2}, bytes);

        a parsed = MessageNano.mergeFrom(new a(), bytes);
        assertArrayEquals(bytes, MessageNano.toByteArray(parsed));
        assertArrayEquals(bytes, MessageNano.toByteArray(parsed.clone()));
    }
}
