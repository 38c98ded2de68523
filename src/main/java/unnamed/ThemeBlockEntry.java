/*
 * Reads a name as UTF and then a block id and a theme id as signed bytes from a DataInput. Neither
 * constructor fills block, and toString prints, for example, "{name: a, blockId: 1, themeId: 2}".
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;

final class ThemeBlockEntry extends BaseRecord
{
  DataRecord block;
  String name;
  byte blockId;
  byte themeId;

  ThemeBlockEntry()
  {
  }

  ThemeBlockEntry(DataInput datainput)
    throws IOException
  {
    name = datainput.readUTF();
    blockId = datainput.readByte();
    themeId = datainput.readByte();
  }

  @Override
  public final String toString()
  {
    return (new StringBuilder("{name: ")).append(name).append(", blockId: ").append(blockId).append(", themeId: ").append(themeId).toString();
  }
}
