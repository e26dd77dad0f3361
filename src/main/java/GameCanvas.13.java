import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
  private static int counter;
  private IntroScene gameData;
  private Image imgBlood;

  // Reads a length-prefixed (big-endian int) block of bytes starting at seekPos in a resource file.
  private byte[] readResource(String fileName, int seekPos) {
    InputStream inputStream = null;
    try {
      inputStream = getClass().getResourceAsStream("/" + fileName);
      inputStream.skip(seekPos);
      // The block length is the next four bytes, most significant first, so bytes 00 00 01 2C give
      // a 300-byte array.
      byte[] byteArray = new byte[(((inputStream.read() & 0xff) << 24) | ((inputStream.read() & 0xff) << 16)
          | ((inputStream.read() & 0xff) << 8) | (inputStream.read() & 0xff))];
      inputStream.read(byteArray, 0, byteArray.length);
      inputStream.close();
      inputStream = null;
      System.gc();
      return byteArray;
    } catch (Exception e) {
      // Any failure, including a missing resource, returns null.
      inputStream = null;
      e.printStackTrace();
      System.gc();
      return null;
    }
  }

  // Splits the text into lines at each '|' character.
  public String[] splitText(String str, Font pText, int maxWidth) {
    if (str == null) {
      return null;
    }
    int beg = 0;
    Vector v = new Vector();
    // A trailing '|' adds no empty last line, but adjacent bars do: "a||b|" gives "a", "", "b". An
    // empty string gives an empty array.
    for (int i = 0; beg < str.length() && i <= str.length(); i++) {
      if (beg >= 0 && i < str.length() && str.charAt(i) == 0x7c) {
        String sSub = str.substring(beg, i);
        v.addElement(sSub);
        beg = i + 1;
      }

    } // for
    if (beg < str.length()) {
      String sSub = str.substring(beg, str.length());
      v.addElement(sSub);
    }
    String[] sArr = new String[v.size()];
    for (int i = 0; i < v.size(); i++) {
      sArr[i] = (String) (v.elementAt(i));
    }
    return sArr;
  }

  // Maps the game's transform codes to MIDP Sprite transforms.
  public void drawRegionTransformed(Graphics gr, Image src, int x_src, int y_src, int width_src, int height_src,
      int anchor, int x_dest, int y_dest, int transfType) {
    // Codes 1, 2 and 3 select the mirror, the 180-degree rotation and the mirrored 180-degree
    // rotation. Any other code draws nothing. Anchor 0 puts the top-left corner at the
    // destination.
    switch (transfType) {
    case 0: {
      gr.drawRegion(src, x_src, y_src, width_src, height_src, 0, x_dest, y_dest, 0);
      break;
    }
    case 1: {
      gr.drawRegion(src, x_src, y_src, width_src, height_src, 2, x_dest, y_dest, 0);
      break;
    }
    case 2: {
      gr.drawRegion(src, x_src, y_src, width_src, height_src, 3, x_dest, y_dest, 0);
      break;
    }
    case 3: {
      gr.drawRegion(src, x_src, y_src, width_src, height_src, 1, x_dest, y_dest, 0);
    }
    }
  }

}
