/*
 * Encodes and decodes one general-name choice, keeping its value as a string in name and its
 * choice number, the tag's low four bits, in type. Choices 1, 2 and 6 are carried as string bytes
 * and choice 7 as a four-byte address shown in dotted form. On decoding, choice 0 is parsed as an
 * other-name element. decodeElement copies the inner element's start and length up before it
 * finishes.
 */
package ZaldaRia;

class GeneralName extends AsnElement {
    String name = "";
    int type = 0;

    public GeneralName() {
        // 0xa0 has low nibble 0, which encode rejects, so tag must be set to a handled choice
        // before encode is called.
        tag = 0xa0;
    }

    @Override
    public void encode(AsnWriter encoder) throws AppException {
        // Content is built in a separate writer, and only its finished bytes are appended to
        // encoder, so an exception leaves encoder untouched.
        AsnWriter writer = new AsnWriter();
        writer.writeTag(tag);
        type = (tag & 0xF);

        switch((tag & 0xF)) {
            case 1:
            case 2:
            case 6:
                writer.writeContent(StringUtils.stringToBytes(name));
                break;
            case 7:
                String[] parts = StringUtils.split(name,".");
                if(parts.length != 4)
                    throw new AppException(name + " not supported");
                byte[] x = new byte[4];
                // Each part is masked to one byte, so 256 becomes 0, and a non-numeric part makes
                // Integer.parseInt throw NumberFormatException.
                x[0] = (byte)(Integer.parseInt(parts[0]) & 0xFF);
                x[1] = (byte)(Integer.parseInt(parts[1]) & 0xFF);
                x[2] = (byte)(Integer.parseInt(parts[2])&0xFF);
                x[3] = (byte)(Integer.parseInt(parts[3])&0xFF);
                writer.writeContent(x);
                break;
            default:
                throw new AppException("SubjectAltName:" + tag + " not supported.");
        }
        encoder.write(writer.toByteArray());
    }

    @Override
    public int decodeElement(byte[] input, int offset) {
        if(offset >= input.length) // Defensive coding
            return offset;

        int offsetStart = offset;
        AsnElement element = null;
        // Only the low nibble of the peeked tag chooses the element class, and unknown choices
        // fall back to a plain AsnElement.
        type = (peekTag(input, offset) & 0xF);

        switch(type){
            case 0:
                element = new OtherNameElement();
                break;
            case 1:
                element = new StringElement();
                break;
            case 2:
                element = new StringElement();
                break;
            case 6:
                element = new StringElement();
                break;
            case 7:
                element = new OctetStringElement();
                break;
            default:
                element = new AsnElement();
                break;
        }

        // Hack: the default should be 0x80.
        tag = 0x80 | type;
        // More Hack: we fake the value of the parse tag so that it is properly set to equal self's tag.
        element.setExpectedTag(peekTag(input, offset));
        // end hack
        int endPos = element.decodeElement(input, offset);
        // Returning the starting offset signals that nothing was consumed.
        if(element.complete == false)
            return offsetStart;

        // The type identifier must match this exact string. Other other-name values fall through
        // to the plain decodeBytes path below.
        if(type == 0 && ((OtherNameElement)element).typeId.value.equals("1.3.6.1.4.1.311.20.2.3")){
            // This is really only valid for the case where we are looking for a MS user principal name field.
            byte[] principalBytes = ((OtherNameElement)element).value.inner.content;
            int lengthEnd = 0;
            // Stops at the first zero byte or at the end, so a value with no terminator is used
            // whole.
            while((lengthEnd < principalBytes.length) && (((lengthEnd < principalBytes.length) && (principalBytes[lengthEnd] != 0))))
               // searching for the null character
                lengthEnd++;
            name = StringUtils.decodeRange(principalBytes, 0, lengthEnd);
        }else if (type == 7){
            if(element.content.length != 4)
                throw new AppException(446, "Error decoding.");

            String byte1 = "" + (element.content[0] & 0xff);
            String byte2 = "" + (element.content[1] & 0xff);
            String byte3 = "" + (element.content[2] & 0xff);
            String byte4 = "" + (element.content[3] & 0xff);

            name = (byte1 + "." + byte2 + "." + byte3 + "." + byte4);
        }
        else
            name = StringUtils.decodeBytes(element.content);

        // Copy the details from the inner element up.
        start = element.start;
        length = element.length;
        return this.finishDecode(input, endPos);
    }

}
