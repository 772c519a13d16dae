/*
 * Defines two nested protobuf nano messages and their wire encoding. The outer message holds one
 * optional submessage as field 1; the inner one holds three optional int32 fields numbered 1 to 3,
 * with a bit mask recording which were set so that only those are sized and written. Parsing loops
 * over tags until end of input, merging known fields and keeping others as unknown field data, and
 * writing emits fields in number order before the unknown data. Sizing, writing and parsing must
 * agree on the same field numbers and presence rules.
 */
package com.google.vr.vrcore.controller.api.u;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;

import java.io.IOException;

public final class a extends ExtendableMessageNano<a> implements Cloneable {

    /**
     * Optional submessage for field 1; null means absent, and it is then neither sized nor
     * written.
     */
    public a_2 b;

    public a() {
        clear();
    }

    public final a clear() {
        this.b = null;
        this.unknownFieldData = null;
        // A cachedSize of -1 marks the serialized size as not yet computed, so the next size
        // request recomputes it.
        this.cachedSize = -1;
        return this;
    }

    @Override
    public final a clone() {
        try {
            // super.clone copies only the reference to b, so the submessage is cloned here to keep
            // the copy from sharing it with this message.
            a copy = super.clone();
            if (b != null) {
                copy.b = this.b.clone();
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    protected final int computeSerializedSize() {
        int computeSerializedSize = super.computeSerializedSize();
        return b != null ? computeSerializedSize + CodedOutputByteBufferNano.computeMessageSize(1, b) : computeSerializedSize;
    }

    /**
     * Merges from parsed coded stream.
     */
    public final a mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int n = input.readTag();
            if (n == 0) {
                return this;
            }
            // Tag 10 is field 1 with the length-delimited wire type ((1 << 3) | 2); any other tag
            // is kept as unknown data, and a false result from storeUnknownField ends parsing.
            if (n != 10) {
                if (!super.storeUnknownField(input, n)) {
                    return this;
                }
            } else {
                // A second occurrence of field 1 merges into the existing submessage rather than
                // replacing it.
                if (this.b == null) {
                    this.b = new a_2();
                }
                input.readMessage(this.b);
            }
        }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (b != null) {
            output.writeMessage(1, b);
        }
        super.writeTo(output);
    }

    public static final class a_2 extends ExtendableMessageNano<a_2> implements Cloneable {

        // Bit flags marking which of the three fields are set.
        private int bitField0_;
        private int c_4;
        private int d;
        private int e;

        public a_2() {
            clear();
        }

        /**
         * Sets field 3 and marks bit 4; the three setters pair b with field 1 (bit 1), c with
         * field 2 (bit 2) and a with field 3 (bit 4), and each returns this for chaining.
         */
        public final a_2 a(int value) {
            bitField0_ |= 4;
            e = value;
            return this;
        }

        public final a_2 b(int value) {
            bitField0_ |= 1;
            c_4 = value;
            return this;
        }

        public final a_2 c(int value) {
            bitField0_ |= 2;
            d = value;
            return this;
        }

        public final a_2 clear() {
            bitField0_ = 0;
            c_4 = 0;
            d = 0;
            e = 0;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public final a_2 clone() {
            try {
                // The three fields and the mask are primitives, so the copy made by super.clone
                // holds their values.
                return super.clone();
            } catch (CloneNotSupportedException ex) {
                throw new AssertionError(ex);
            }
        }

        @Override
        protected final int computeSerializedSize() {
            int computeSerializedSize = super.computeSerializedSize();
            // A field counts only when its bit is set, so a field set to 0 through its setter is
            // still written while an unset one is not.
            if ((bitField0_ & 1) != 0) {
                computeSerializedSize += CodedOutputByteBufferNano.computeInt32Size(1, c_4);
            }
            if ((bitField0_ & 2) != 0) {
                computeSerializedSize += CodedOutputByteBufferNano.computeInt32Size(2, d);
            }
            return (bitField0_ & 4) != 0 ? computeSerializedSize + CodedOutputByteBufferNano.computeInt32Size(3, e) : computeSerializedSize;
        }

        public final a_2 mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int n = input.readTag();
                if (n == 0) {
                    return this;
                }
                // Tags 8, 16 and 24 are fields 1, 2 and 3 with the varint wire type (field << 3);
                // each read also sets that field's presence bit.
                if (n != 8) {
                    if (n != 16) {
                        if (n != 24) {
                            if (!super.storeUnknownField(input, n)) {
                                return this;
                            }
                        } else {
                            this.e = input.readInt32();
                            this.bitField0_ |= 4;
                        }
                    } else {
                        this.d = input.readInt32();
                        this.bitField0_ |= 2;
                    }
                } else {
                    this.c_4 = input.readInt32();
                    this.bitField0_ |= 1;
                }
            }
        }

        @Override
        public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if ((bitField0_ & 1) != 0) {
                output.writeInt32(1, c_4);
            }
            if ((bitField0_ & 2) != 0) {
                output.writeInt32(2, d);
            }
            if ((bitField0_ & 4) != 0) {
                output.writeInt32(3, e);
            }
            super.writeTo(output);
        }
    }
}
