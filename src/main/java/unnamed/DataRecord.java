/*
 * Holds one record deserialized from a DataInput in two stages. readFrom, which the stream
 * constructor calls, reads the first part. readExtended reads the rest and must follow it on the
 * same stream, since it starts where readFrom stops. A record made with the no-argument
 * constructor keeps default values until a reader runs.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;

final class DataRecord extends BaseRecord {

  byte version;

  String name;
  String sectionOneName;
  String sectionTwoName;
  String sectionThreeName;
  String sectionFourName;
  String sectionFiveName;
  String description;
  String sectionTwoChildName;

  int sectionOneType;
  int sectionTwoType;
  int sectionThreeType;
  int sectionFourType;
  int sectionFiveType;
  int sectionSixType;

  int sectionOneId;
  int sectionTwoId;
  int sectionThreeId;
  int sectionFourId;
  int sectionFiveId;
  int sectionSixId;

  int value13;
  int value14;
  int value15;
  int value16;
  int value17;
  int value18;
  int value19;
  int value20;
  int value08;
  int value09;
  int value10;
  int value11;
  int value12;
  int value21;
  int value22;
  int value23;
  int value24;
  int value25;
  int value26;
  int value27;
  int value28;
  int value29;
  int value30;
  int value31;
  int value32;
  int value33;
  int value34;

  int value01;
  int value02;
  int value03;
  int value04;
  int value05;
  int value06;
  int value07;
  int value35;
  int value36;

  long createdTime;
  long modifiedTime;

  /**
   * Set true only as the last step of readExtended; an exception partway leaves it false while
   * earlier fields are already overwritten.
   */
  boolean loaded;

  DataRecord() {
  }

  DataRecord(DataInput input) throws IOException {
    readFrom(input);
  }

  /**
   * Reads the leading fields of the record from the input.
   */
  void readFrom(DataInput input) throws IOException {
    // Each read consumes bytes from the shared stream, so reordering these lines shifts every
    // later field. Strings use DataInput's length-prefixed modified UTF-8, and each type is an
    // unsigned 16-bit value in 0 to 65535.
    version = input.readByte();
    name = input.readUTF(); // name
    createdTime = input.readLong();
    modifiedTime = input.readLong();
    description = input.readUTF();
    sectionOneType = input.readUnsignedShort();
    sectionOneId = input.readInt();
    sectionOneName = input.readUTF();
    sectionTwoType = input.readUnsignedShort();
    sectionTwoId = input.readInt();

    // Section two's name lands in sectionTwoChildName; neither reader assigns sectionTwoName.
    sectionTwoChildName = input.readUTF();

    sectionThreeType = input.readUnsignedShort();
    sectionThreeId = input.readInt();
  }

  /**
   * Reads the remaining fields and marks the record as loaded.
   */
  final void readExtended(DataInput input) throws IOException {
    // Section three's name comes first here because readFrom stopped right after sectionThreeId.
    sectionThreeName = input.readUTF();
    sectionFourType = input.readUnsignedShort();
    sectionFourId = input.readInt();
    sectionFourName = input.readUTF();
    sectionFiveType = input.readUnsignedShort();
    sectionFiveId = input.readInt();
    sectionFiveName = input.readUTF();
    sectionSixType = input.readUnsignedShort();
    sectionSixId = input.readInt();
    // The value fields are read in numeric order value01 to value36, not in the order they are
    // declared, so this sequence defines the layout.
    value01 = input.readInt();
    value02 = input.readInt();
    value03 = input.readInt();
    value04 = input.readInt();
    value05 = input.readInt();
    value06 = input.readInt();
    value07 = input.readInt();
    value08 = input.readInt();
    value09 = input.readInt();
    value10 = input.readInt();
    value11 = input.readInt();
    value12 = input.readInt();
    value13 = input.readInt();
    value14 = input.readInt();
    value15 = input.readInt();
    value16 = input.readInt();
    value17 = input.readInt();
    value18 = input.readInt();
    value19 = input.readInt();
    value20 = input.readInt();
    value21 = input.readInt();
    value22 = input.readInt();
    value23 = input.readInt();
    value24 = input.readInt();
    value25 = input.readInt();
    value26 = input.readInt();
    value27 = input.readInt();
    value28 = input.readInt();
    value29 = input.readInt();
    value30 = input.readInt();
    value31 = input.readInt();
    value32 = input.readInt();
    value33 = input.readInt();
    value34 = input.readInt();
    value35 = input.readInt();
    value36 = input.readInt();
    loaded = true;
  }
}
