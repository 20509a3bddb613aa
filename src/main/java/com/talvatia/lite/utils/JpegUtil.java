/*
 * Reads and writes the EXIF image description of a JPEG file through the Sanselan library. setFile
 * records the file and parses its metadata once, and getDescription reads from that cached
 * metadata. edit builds an EXIF output set that carries the new description. It re-encodes the
 * image to a temporary file, writes that image with the EXIF into a new file under
 * Define.ROOT_DIR, and on success puts that file in place of the original. The cached metadata
 * stays as parsed in setFile until setFile is called again.
 */
package com.talvatia.lite.utils;

import android.graphics.Bitmap;

import com.talvatia.lite.ui.Define;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffField;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;
import org.apache.sanselan.formats.tiff.constants.TiffFieldTypeConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

public class JpegUtil {
	private File image = null;
    /**
     * Null when parsing failed, in which case getDescription returns "" and edit starts from an
     * empty EXIF set.
     */
    private IImageMetadata metadata;


    private IImageMetadata getMetadata() {
        return metadata;
    }

    public JpegUtil(File file) {
        setFile(file);
    }

    public void setFile(final File file) {
        Objects.requireNonNull(file, "set file coud not be null");

        image = file;
        // Reset before parsing so that a failed read leaves null rather than the previous file's
        // metadata.
        metadata = null;

        try {
            metadata = Sanselan.getMetadata(file);
        } catch (ImageReadException e) {
        	e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        }
    }
    public File getImage() {
    	return image;
    }

    public JpegImageMetadata getJpegImageMetadata() {
        return (JpegImageMetadata) getMetadata();
    }
    
    public File getFile() {
    	return getImage();
    }
    
    /**
     * 사진에 Description 을 삽입함.
     * 
     * @param str
     *            삽입하고 싶은 정보를 string 형식으로 전달 - 사용자의 사진 이름 등
     */
    public void edit(String str) {
        JpegImageMetadata jpegMetadata = getJpegImageMetadata();
        TiffImageMetadata exif = null;
        
        if(jpegMetadata != null)
        	exif = jpegMetadata.getExif();

        // A space is appended, so edit("Trip") stores the bytes of "Trip ".
        String value = str + " ";

        TiffOutputSet outputSet = null;

        // Starting from the existing EXIF keeps the image's other tags; without it, only the
        // description is written.
        if (null != exif)
			try {
				outputSet = exif.getOutputSet();
			} catch (ImageWriteException e1) {
				e1.printStackTrace();
			}

        if (outputSet == null) {
            outputSet = new TiffOutputSet();
        }

        try {
            // The old description is removed first so that the directory holds a single one.
            if (outputSet.findField(TiffConstants.EXIF_TAG_IMAGE_DESCRIPTION) != null)
                outputSet.removeField(TiffConstants.EXIF_TAG_IMAGE_DESCRIPTION);

            // The count and the data both come from getBytes() in the platform default charset.
            final TiffOutputField tiffOutputField = new TiffOutputField(TiffConstants.EXIF_TAG_IMAGE_DESCRIPTION.tag,
            								TiffConstants.EXIF_TAG_IMAGE_DESCRIPTION, TiffFieldTypeConstants.FIELD_TYPE_ASCII,
                                            value.getBytes().length, value.getBytes());

			outputSet.getOrCreateRootDirectory().add(tiffOutputField);
			
		} catch (ImageWriteException e) {
			e.printStackTrace();
		}
        
        FileOutputStream bos = null;
        File dst = null;
        try {
        	// A name built from the current time in milliseconds gives each edit its own output
        	// file.
        	dst = new File(Define.ROOT_DIR() + "/aram" + System.currentTimeMillis() + ".jpeg");
        	dst.createNewFile();
			bos = new FileOutputStream(dst);
		
		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.v("WRITE", "bos : " + null + ", exist : " + dst.exists() + ", this.getImage().exist : " + this.getImage().exists() + ", size : " + this.getImage().length());
		
		
        // re-encode the image into a temporary file, then write it with the new EXIF data to dst
        boolean written = false;
        // The bitmap is compressed at quality 100 to a fixed temp path. updateExifMetadataLossless
        // then copies that JPEG into bos with outputSet as its EXIF.
        String path = Define.ROOT_DIR() + "/aram_temp.jpg";
        File dummy = new File(path);
        try {
            Bitmap b = Utils.decodeFile(this.getImage().toString());
            FileOutputStream out = new FileOutputStream(path);
            try {
                b.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
            new ExifRewriter().updateExifMetadataLossless(dummy, bos, outputSet);
            written = true;
            b.recycle();
        } catch (Exception e) {
            Log.e("WRITE", e.toString(), e);
            e.printStackTrace();
        } finally {
            // The temp file is deleted whether or not the write succeeded.
            dummy.delete();
        }
        
        if(bos != null) {
        	try {
        		bos.flush();
        		bos.close();
        	} catch (IOException e) {
        		// A failed close counts as a failed write, so the original is kept and dst is
        		// deleted.
        		written = false;
        		Log.e("WRITE", e.toString(), e);
        	}
        }
        
        // When the write succeeded, the original is deleted and dst renamed onto its path, so callers keep the same File.
        // The rename result is only logged.
        if (written) {
            this.getImage().delete();
            
            Log.v("WRITE", "rename : " + dst.renameTo(this.getImage()) + ", dst.size : " + dst.length());
        } else {
            // Removing dst leaves no partial file after a failed attempt.
            dst.delete();
        }
    }

    /**
     * 사진의 description 을 읽어냄
     * 
     * @return 읽은 description 을 string 으로 return함. 에러 발생 시 ""을 return
     */
    public String getDescription() {
        String temp = "";
        JpegImageMetadata jpegMetadata = getJpegImageMetadata();
        if(jpegMetadata != null) {
	        TiffField field = jpegMetadata.findEXIFValue(TiffConstants.EXIF_TAG_IMAGE_DESCRIPTION);
	
	        if (field != null) {
	            temp = field.getValueDescription();
            	
	            // The value description arrives wrapped in one quote mark at each end, so only its
	            // first and last characters are cut; e.g. a 7-character value keeps characters 1
	            // to 5. Shorter values give "".
	            if(temp != null && temp.length() >= 2) {
		            temp = temp.substring(1, temp.length()-1);// 따옴표 제거
	            } else {
	            	temp = "";
	            }
	        }
        }
        return temp;
    }
}
