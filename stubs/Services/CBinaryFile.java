/* Stand-in for the game engine's Android runtime: reads an object's stored data, little-endian. */
package Services;

public class CBinaryFile
{
    /** Strings are stored as UTF-16 characters when set, else as single bytes. */
    public boolean bUnicode;
    private final byte[] data;
    private int pointer;

    public CBinaryFile(byte[] data) { this.data = data; }

    public short readShort()
    {
        short value = (short) ((data[pointer] & 0xFF) | (data[pointer + 1] & 0xFF) << 8);
        pointer += 2;
        return value;
    }

    public int readInt()
    {
        int low = readShort() & 0xFFFF;
        return low | readShort() << 16;
    }

    /** Reads a field of the given number of characters; the string ends at the first 0. */
    public String readString(int length)
    {
        StringBuilder text = new StringBuilder();
        boolean ended = false;
        for (int i = 0; i < length; i++) {
            char c = bUnicode ? (char) readShort() : (char) (data[pointer++] & 0xFF);
            ended |= c == 0;
            if (!ended)
                text.append(c);
        }
        return text.toString();
    }
}
