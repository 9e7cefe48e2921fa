/*
 * Static helpers for the map screens: fetching and posting over HTTP with cookies kept in the
 * shared ConnectionManager cache, reading XML documents and error codes, turning path strings into
 * scaled Android Paths and drawing them, and rendering rotated text labels into bitmaps. An
 * instance buffers a whole input stream once, so toInputStream can hand it out repeatedly.
 * parsePath dispatches on codes from CityManager.transformChar, drawShapes combines it with
 * parseFillColor, and postWithToken uses getErrorCode to decide whether to retry.
 */
package com.melridex.mbsmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MapHelper {
	/**
	 * Number of bytes read by the constructor; it stays 0 if reading failed, even though bytes
	 * read before the failure remain in the buffer.
	 */
	public int size = 0;
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private InputStream input;
    
    /**
     * Consumes the whole stream eagerly; the stream is left open for the caller to close.
     */
    public MapHelper(InputStream input_stream) {
    	input = input_stream;
    	try {
        	size = readInput();
        } 
        catch(IOException e) {
        	
        }
    }
    
    private int readInput() throws IOException {        
    	final int BUF_SIZE = 128;
        int readBytes = 0;
        int totalRead = 0;
        byte buffer[] = new byte[BUF_SIZE];
        do {
            readBytes = input.read(buffer);
            if (readBytes == -1)
                break;
            totalRead += readBytes;
            // Qualified with MapHelper.this because the local array shadows the buffer field.
            MapHelper.this.buffer.write(buffer, 0, readBytes);
        } while (true);
        return totalRead;
    }
    
    public final InputStream toInputStream() {        
    	// Each call returns an independent stream over a fresh copy of the bytes, so the data can
    	// be read any number of times.
    	return new ByteArrayInputStream(buffer.toByteArray());
    }
    
    // 1. 将文字转成图片
    // 2. 将文字图片旋转到确定位置.
    public static Bitmap renderRotatedText(String text, RectF fixedRTBound, float angle, Paint paint) {
		// The passed paint is changed in place: its alignment becomes CENTER, its text size may
		// shrink, and neither is restored.
		if(text == null || fixedRTBound == null || fixedRTBound.isEmpty()) {
			return null;
		}
		
		int width = (int)fixedRTBound.width();
		int height = (int)fixedRTBound.height();

		paint.setTextAlign(Paint.Align.CENTER);
		
		float defaultFontSize = paint.getTextSize();
		int delta = 1;
				
		// Shrinks the font one unit at a time from the paint's starting size until a line (descent
		// - top, plus 2 pixels) fits the height. Example: size 20 in a 15-pixel box tries 19, 18
		// and so on, stopping at the first size that fits or once the next size would fall below
		// zero.
		while(true) {
			Paint.FontMetrics fontMetrics = paint.getFontMetrics();
			
			int neededHeight = (int)(Math.ceil(fontMetrics.descent - fontMetrics.top) + 2);
			
			if(neededHeight<=height || defaultFontSize - delta < 0) {
				break;
			}
			
			paint.setTextSize(defaultFontSize-delta);
			delta++;
		}
		Bitmap sourceBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(sourceBitmap);
		 
    	Rect rectText = new Rect();
    	paint.getTextBounds(text, 0, text.length(), rectText);
		
		// The x is the centre because of CENTER alignment; the baseline sits half the text-bounds
		// height below the middle, which roughly centres the glyphs vertically.
		canvas.drawText(text, width/2, height/2 + (rectText.bottom-rectText.top)/2, paint);
		
		Matrix mtx = new Matrix();
		mtx.reset();
		// angle is in radians; it is converted to degrees and negated, rotating about the
		// bottom-left corner (0, height). Example: PI/2 gives a rotation of -90 degrees.
		Float angle2 = Float.valueOf((float) (180 * angle / Math.PI));
		mtx.setRotate(-angle2, 0, height);
		
		// With a matrix, createBitmap returns a bitmap sized to the rotated bounds, so the result
		// can be larger than width by height.
		Bitmap rotatedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, width, height, mtx, true);
		sourceBitmap.recycle();
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		
		return rotatedBitmap;
	}
    
    // 将路径字符串解析为Path, 并按比例缩放和平移.
    public static Path parsePath(String text, float scale, float offset_x, float offset_y) {
    	if(text == null)
    		return null;
    	
    	int pathLen = text.length();
    	PathTokenizer pt = new PathTokenizer(text, 0);
    	Path path = null;
        float last_x = 0, last_y = 0, last_cp_x = 0, last_cp_y = 0;
        
    	pt.advance();
    	
    	path = new Path();
    	
    	// first becomes true after the first move, line or curve; until then a relative move also
    	// adds the offset, so the path starts at the offset position.
    	boolean first = false;
    	// Each pass converts the character at pt.position with CityManager.transformChar, reads
    	// that command's numbers and then calls pt.advance; codes without a case draw nothing.
    	// Every number is multiplied by scale, and absolute coordinates also get the offset.
    	while(pt.position < pathLen) {
    		int symbol = 0;
    		boolean has_cp = false;;
    		
    		symbol = CityManager.transformChar(text.charAt(pt.position));
			pt.skipSeparators();
			switch(symbol) {
			case 22:
				// relative move
				float xx = pt.readNumber()*scale + (first ? 0 : offset_x);
				float yy = pt.readNumber()*scale + (first ? 0 : offset_y);
				
				if(!first) {
					first = true;
				}
				path.rMoveTo(xx, yy);
				// last_x and last_y track the current point in output coordinates, which the
				// horizontal, vertical and smooth-curve cases need.
				last_x += xx;
				last_y += yy;
				
				// Further number pairs after a move are drawn as relative lines from the current
				// point.
				while(pt.hasNumber()) {
					xx = pt.readNumber()*scale;
					yy = pt.readNumber()*scale;
					path.rLineTo(xx, yy);
					
					last_x += xx;
					last_y += yy;
				}
				break;
			case 54:
				// absolute move
				last_x = pt.readNumber()*scale + offset_x;
				last_y = pt.readNumber()*scale + offset_y;
				
				if(!first) first = true;
				
				path.moveTo(last_x, last_y);
				
				while(pt.hasNumber()) {
					last_x = pt.readNumber()*scale + offset_x;
					last_y = pt.readNumber()*scale + offset_y;
					path.lineTo(last_x, last_y);
				}
				break;
			case 59:
				// Changes only x and keeps last_y, so each number draws a horizontal line; for
				// example 5 with scale 2 and offset_x 10 ends at x = 20.
				last_x = pt.readNumber()*scale + offset_x;
				path.lineTo(last_x, last_y);
				while(pt.hasNumber()) {
					last_x = pt.readNumber()*scale + offset_x;
					path.lineTo(last_x, last_y);
				}
				break;
			case 55:
				float xx1 = pt.readNumber()*scale + offset_x;
				float yy1 = pt.readNumber()*scale + offset_y;
				
				if(!first) {
					first = true;
				}
				path.lineTo(xx1, yy1);
				last_x = xx1;
				last_y = yy1;
				while(pt.hasNumber()) {
					xx1 = pt.readNumber()*scale + offset_x;
					yy1 = pt.readNumber()*scale + offset_y;
					path.lineTo(xx1, yy1);
					last_x = xx1;
					last_y = yy1;
				}
				break;
			case 45:
				// Changes only y, drawing vertical lines from last_x.
				last_y = pt.readNumber()*scale + offset_y;
				path.lineTo(last_x, last_y);
				
				while(pt.hasNumber()) {
					last_y = pt.readNumber()*scale + offset_y;
					path.lineTo(last_x, last_y);
				}
				break;
			// Both codes close the current contour and read no numbers.
			case 9:
			case 41:
				path.close();
				break;
			case 48:
				// the first control point mirrors the previous one around the last point
				float cpX11 = pt.readNumber()*scale + offset_x;
				float cpY11 = pt.readNumber()*scale + offset_y;
				float cpX12 = pt.readNumber()*scale + offset_x;
				float cpY12 = pt.readNumber()*scale + offset_y;
								
				// Reflection of the previous second control point about the current point; for
				// example, last point (10,10) and last control (6,8) give (14,12). After a
				// non-curve command the saved control equals the current point, so the reflection
				// is the current point itself.
				float cpX = 2 * last_x - last_cp_x;
				float cpY = 2 * last_y - last_cp_y;
				path.cubicTo(cpX, cpY, cpX11, cpY11, cpX12, cpY12);
				if(!first) {
					first = true;
				}
				last_cp_x = cpX11;
				last_cp_y = cpY11;
				last_x = cpX12;
				last_y = cpY12;
				has_cp = true;
				
				while(pt.hasNumber()) {
					cpX11 = pt.readNumber()*scale + offset_x;
					cpY11 = pt.readNumber()*scale + offset_y;
					cpX12 = pt.readNumber()*scale + offset_x;
					cpY12 = pt.readNumber()*scale + offset_y;
					
					cpX = 2 * last_x - last_cp_x;
					cpY = 2 * last_y - last_cp_y;
					path.cubicTo(cpX, cpY, cpX11, cpY11, cpX12, cpY12);
					last_cp_x = cpX11;
					last_cp_y = cpY11;
					last_x = cpX12;
					last_y = cpY12;
				}
				break;
			case 64:
				float cpX21 = pt.readNumber()*scale + offset_x;
				float cpY21 = pt.readNumber()*scale + offset_y;
				float cpX22 = pt.readNumber()*scale + offset_x;
				float cpY22 = pt.readNumber()*scale + offset_y;
				float cpX23 = pt.readNumber()*scale + offset_x;
				float cpY23 = pt.readNumber()*scale + offset_y;
				path.cubicTo(cpX21, cpY21, cpX22, cpY22, cpX23, cpY23);
				if(!first) {
					first = true;
				}
				last_cp_x = cpX22;
				last_cp_y = cpY22;
				last_x = cpX23;
				last_y = cpY23;
			
				while(pt.hasNumber()) {
					cpX21 = pt.readNumber()*scale + offset_x;
					cpY21 = pt.readNumber()*scale + offset_y;
					cpX22 = pt.readNumber()*scale + offset_x;
					cpY22 = pt.readNumber()*scale + offset_y;
					cpX23 = pt.readNumber()*scale + offset_x;
					cpY23 = pt.readNumber()*scale + offset_y;
					path.cubicTo(cpX21, cpY21, cpX22, cpY22, cpX23, cpY23);
					last_cp_x = cpX22;
					last_cp_y = cpY22;
					last_x = cpX23;
					last_y = cpY23;
				}
				has_cp = true;
				break;
			default:
			}
			
			// Any command other than the two curve codes resets the saved control point to the
			// current point, which the reflection above relies on.
			if(!has_cp) {
				last_cp_y = last_y;
				last_cp_x = last_x;
			}
			
			pt.advance();
    	}
    	return path;
    }
    
    // 将一个左上角和右下角的的字符串,转换成Rect.
    public static Rect parseBounds(String strTextBounds, float scale) {
    	Rect rect = new Rect();
    	if(strTextBounds != null) {
    		// Expects four comma-separated numbers: left, top, right, bottom. Each is scaled and
    		// pushed outwards by 8*scale; for example "10,20,50,40" with scale 2 gives left 4, top
    		// 24, right 116, bottom 96. A null string gives an all-zero Rect, while fewer than
    		// four values or a non-number throws.
    		String textBoundArr[] = strTextBounds.split(",");
    		rect.left = (int)((Float.valueOf(textBoundArr[0].trim()).floatValue()*scale - 8*scale));
    		rect.top = (int)((Float.valueOf(textBoundArr[1].trim()).floatValue()*scale - 8*scale));
    		rect.right = (int)((Float.valueOf(textBoundArr[2].trim()).floatValue()*scale + 8*scale));
    		rect.bottom = (int)((Float.valueOf(textBoundArr[3].trim()).floatValue()*scale + 8*scale));
    	}
		return rect;
   }
    
    // 获取一个URL处理
   public static InputStream fetchUrl(String url, RequestStatus status) {
	   // Returns the response body on 200, the error stream for other codes, or null if connecting
	   // failed. When status is given it gets STATE_SUCCESS with the real code, or STATE_ERROR
	   // with 408 on any exception.
	   InputStream is = null;
	   try {
        	URL aURL = new URL(url);
        	
        	HttpURLConnection uc = (HttpURLConnection)aURL.openConnection(); 
        	
        	uc.setDoInput(true); 
        	uc.setDefaultUseCaches(false);
        	uc.setRequestMethod("GET");
        	uc.setConnectTimeout(5000*2);
        	uc.setReadTimeout(5000*6);
        	
        	ConnectionManager cm = ConnectionManagerHolder.connectionManager;
        	// Cookies kept from earlier responses are sent with this request.
        	String cookies = cm.cacheEntriesToString();
        	
        	if(cookies != null) {
        		uc.setRequestProperty("Cookie", cookies);
        	}
        	
        	uc.connect(); 
        	
        	int response_code = uc.getResponseCode();
        	if(status != null) {
        		status.status = RequestStatus.STATE_SUCCESS;
        		status.httpCode = response_code;
        	}
        	// Header keys are scanned from index 1 because HttpURLConnection commonly reports the
        	// status line at index 0 with a null key, which would end the loop at once. Every
        	// Set-Cookie header is parsed into the shared cookie cache.
        	int head_index = 1;
        	while(true) {
            	String head_name = uc.getHeaderFieldKey(head_index);
            	if(head_name == null) break;
            	
            	if(head_name.equalsIgnoreCase("Set-Cookie")) {
            		Cookie cookie = new Cookie();
            		cookie.parse(uc.getHeaderField(head_index));
            		cm.addCacheEntry(cookie);
            	}
            	head_index++;
        	}
        	if(HttpURLConnection.HTTP_OK == response_code) {
        		is = uc.getInputStream();
        		// The optional Idmts header is stored in status.idmts as an integer.
        		String idmts = uc.getHeaderField("Idmts");
        		if(idmts != null) {
        			status.idmts = Integer.valueOf(idmts);
        		}
        	} else {
        		is = uc.getErrorStream();
        	}
        } 
        catch(java.io.IOException e) { 
        	if(status != null) {
        		status.status = RequestStatus.STATE_ERROR;
        		status.httpCode = 408;
        	}
        }
        catch(Exception e) {
        	if(status != null) {
        		status.status = RequestStatus.STATE_ERROR;
        		status.httpCode = 408;
        	}
        }
        return is;
   }
   
   public static String decodedSubstring(int beginIndx, int j) {
		// Returns the characters from beginIndx up to j (exclusive) of a fixed string decoded by
		// Base64Codec; indices outside it throw StringIndexOutOfBoundsException.
		String decoded = Base64Codec.decode("U1RSQkdFTVBUWURTQkxEUElDT05TUlY");
		String str = decoded.substring(beginIndx, j);
		return str;
	}
   
   // 取得错误码.
   public static String getErrorCode(Document dom) {
	   // A root named error yields its id attribute (an empty string if it is absent) and a root
	   // named wml yields the fixed code 400001; any other root gives null. A null document or any
	   // other failure is caught and also gives null.
	   String errorCodeStr = null;
	   try {
		   final Element root = dom.getDocumentElement();
		   if (root != null) {
			   String tagName = root.getNodeName();
			   if (tagName != null && tagName.equals("error")) {
				  String errorCode =  root.getAttribute("id");
				  if (errorCode != null) {
					  errorCodeStr = errorCode;
				  }
			  }
			   if (tagName != null && tagName.equals("wml")) {
				   errorCodeStr = "400001";
			   }
		   }
		} catch(Exception e) {}
	   
	   return errorCodeStr;
   }
    public static HashMap parseFillColor(String fillMeta) {
    	
    	// Parses a style such as "stroke:#000;fill:#ff8000" into r, g and b integers, here 255,
    	// 128 and 0. Only fill entries starting with # count, and a later one overrides an earlier
    	// one. A style without one gives an empty map, and a null style gives zeros.
    	HashMap colorMap = new HashMap();
    	
    	if(fillMeta == null) {
    		colorMap.put("r", 0);
    		colorMap.put("g", 0);
    		colorMap.put("b", 0);
    		return colorMap;
    	}
    	String[] fills = fillMeta.split(";");
    	if(fills != null && fills.length > 0) {
    		for(String fill:fills) {
    			String[] items = fill.split(":");
    			if(items != null && items.length == 2) {
    				if(items[0].equals("fill")) {
    					
    					if(items[1].startsWith("#")) {
    						String item = items[1].substring(1);
    						
    						// Red and green take two hex digits each and blue takes all remaining
    						// digits; fewer than four digits or a non-hex digit throws to the
    						// caller.
    						int r = Integer.parseInt(item.substring(0, 2), 16);
    						int g = Integer.parseInt(item.substring(2, 4), 16);
    						int b = Integer.parseInt(item.substring(4), 16);
    						colorMap.put("r", r);
    						colorMap.put("g", g);
    						colorMap.put("b", b);
    					}
    				}
    			}
    			
    		}
    	}
    	
    	return colorMap;
    }
    
    public static Document parseXml(String fileName) {
	    // Delegates to loadCachedDocument, which parses a temporary copy of the file.
	    return loadCachedDocument(fileName);
    }
    
    // 按填充颜色选择画笔, 绘制各形状路径.
    public static void drawShapes(ShapeGroup shapeGroup, PointF bottomLeft, float scale, Canvas canvas, Paint p1, Paint p2) {
    	// Shapes whose fill has red 255 are drawn with p1 and all others with p2, each using
    	// even-odd fill so that inner contours cut holes. A style with no fill entry leaves
    	// selected as the previous shape set it.
    	if(shapeGroup == null || shapeGroup.shapes == null || bottomLeft == null) return;
    	Paint p = new Paint();
		p.setAntiAlias(true);                       
		p.setStrokeJoin(Paint.Join.ROUND);
		p.setStyle(Paint.Style.FILL);
    	
    	ArrayList shapes = shapeGroup.shapes;
    	boolean selected = false;
    	for(Object shape:shapes) {
    		if(shape != null) {
    			ShapeItem item = (ShapeItem)shape;
    			HashMap colorMap = parseFillColor(item.style);
        		if(!colorMap.isEmpty()) {
        			int r = (Integer)colorMap.get("r");
        			if(r == 255) {
        				selected = true;
        			} else { selected = false; }
        		}
        		
        		// bottomLeft supplies the offset that positions the scaled path on the canvas.
        		Path path = parsePath(item.pathData, scale, bottomLeft.x, bottomLeft.y);
        		if(path != null) {
        			path.setFillType(Path.FillType.EVEN_ODD);
	        		if(selected) {
	        			canvas.drawPath(path, p1);
	        		} else { canvas.drawPath(path, p2); }
        		}
        	}
    	}
    	canvas.save(Canvas.ALL_SAVE_FLAG);
    	canvas.restore();
    }
    
    public static void saveStream(String fileName, InputStream inputStream) {
		if(fileName == null || fileName.length() == 0 || inputStream == null) return;
		
		try {
    		// The part up to and including the last slash is the parent directory, created first
    		// so the FileOutputStream can be opened.
    		String _dir = fileName.substring(0, fileName.lastIndexOf("/") + 1);
    		File dir = new File(_dir);
    		if(!dir.exists()) {
    			dir.mkdirs();
    		}

    		File file = new File(fileName);
    		OutputStream output = new FileOutputStream(file);
    		// Copies in 1 KB chunks until read returns -1; the input stream is closed here on
    		// success and in the catch on failure.
    		byte[] writerBuf = new byte[1024];
    		while (true) {
    			int writeLen = inputStream.read(writerBuf);
    			if (writeLen != -1) {
    				output.write(writerBuf, 0, writeLen);
    			} else {break;}
    		}
    		inputStream.close();
    		output.close();
		} catch(java.io.IOException io) {
			try {
				inputStream.close();
			} catch (IOException e) {}
			System.out.println(io.getMessage());
		}
    }
    
    public static boolean postWithToken(String url) {
    	try {
    		// The value from MBSNetDataDownload.getServerUrl is appended as the access_token
    		// parameter after an &, so url should already contain a query string. Nothing is sent
    		// when the value is null.
    		String token = MBSNetDataDownload.getServerUrl();
    		
    		if(token != null) {
    			URL aURL = new URL(url + ("&" + "access_token" + "=" + token));
            	
            	HttpURLConnection uc = (HttpURLConnection)aURL.openConnection(); 
            	
            	uc.setDefaultUseCaches(false);
            	uc.setRequestMethod("POST");
            	// Only a two-second connect timeout is set; no read timeout is set.
            	uc.setConnectTimeout(1000*2);
            	
            	ConnectionManager cm = ConnectionManagerHolder.connectionManager;
            	String cookies = cm.cacheEntriesToString();
            	if(cookies != null) {
            		uc.setRequestProperty("Cookie", cookies);
            	}
            	uc.connect(); 
            	int head_index = 1;
            	while(true) {
                	String head_name = uc.getHeaderFieldKey(head_index);
                	if(head_name == null) break;
                	if(head_name.equalsIgnoreCase("Set-Cookie")) {
                		Cookie cookie = new Cookie();
                		cookie.parse(uc.getHeaderField(head_index));
                		cm.addCacheEntry(cookie);
                	}
                	head_index++;
            	}
        		// Returns true only for 200. A 400 whose XML error body carries code 801002
        		// triggers one retry with the value from getDefaultUrl; every other outcome,
        		// including exceptions, returns false.
        		int response_code = uc.getResponseCode();
        		
        		if(HttpURLConnection.HTTP_OK == response_code) {
        			return true;
        		} else {
        			if(HttpURLConnection.HTTP_BAD_REQUEST == response_code) {
        				try{
        					InputStream errorStream = uc.getErrorStream();
        					DocumentBuilderFactory dbf= DocumentBuilderFactory.newInstance(); 
        					DocumentBuilder builder = dbf.newDocumentBuilder();
        					Document doc =  builder.parse(errorStream);
        					String errorCode = MapHelper.getErrorCode(doc);
							errorStream.close();
        					if (errorCode != null && errorCode.equals("801002")) {
        						// retry once with the other token
        						token = MBSNetDataDownload.getDefaultUrl();
        		    			if(token != null) {
        		    				URL aURL2 = new URL(url + ("&" + "access_token" + "=" + token));
        		                	
        		                	HttpURLConnection uc2 = (HttpURLConnection)aURL2.openConnection(); 
        		                	
        		                	uc2.setDefaultUseCaches(false);
        		                	uc2.setRequestMethod("POST");
        		                	uc2.setConnectTimeout(1000*2);
        		                	
        		                	// Cookies are read again so that any set by the first response
        		                	// go with the retry.
        		                	String cookies2 = cm.cacheEntriesToString();
        		                	if(cookies2 != null) {
        		                		uc2.setRequestProperty("Cookie", cookies2);
        		                	}
        		                	uc2.connect(); 
        		                	int head_index2 = 1;
        		                	while(true) {
        		                    	String head_name = uc2.getHeaderFieldKey(head_index2);
        		                    	if(head_name == null) break;
        		                    	if(head_name.equalsIgnoreCase("Set-Cookie")) {
        		                    		Cookie cookie = new Cookie();
        		                    		cookie.parse(uc2.getHeaderField(head_index2));
        		                    		cm.addCacheEntry(cookie);
        		                    	}
        		                    	head_index2++;
        		                	}
        		            		int responseCode = uc2.getResponseCode();
        		            		
        		            		if(HttpURLConnection.HTTP_OK == responseCode) {
        		            			return true;
        		            		}
        		    			}
        					}
        				} catch(IOException e) {
        					return false;
        				} catch (Exception e) {
        					return false;
						}
        			}
        			return false;
        		}
    		}
    	} catch(java.io.IOException e) { 
    		return false;
        } catch(Exception e) {
        	return false;
        }
    	return false;
    }

	/**
	 * Copies the file to its own name plus m.xml with FileCopier, parses the copy and deletes the
	 * copy in finally. For example, maps/a.xml is copied to maps/a.xmlm.xml. Returns null when the
	 * source is missing, the copy fails or parsing throws.
	 */
	private static Document loadCachedDocument(String docName){
		Document doc = null;
	    String docPath = docName;
	    File sourceDoc = new File(docPath);
	     if(sourceDoc.exists()){
	    	 docPath = docPath + "m.xml";
	     } else {return doc;}
	    
	    File xmlDoc = new File(docPath);    
	    try {
	    	boolean copyFileResult = FileCopier.copyFile(docName, docPath);
	        if(copyFileResult) {
		    	 DocumentBuilderFactory dbf= DocumentBuilderFactory.newInstance();
		    	 DocumentBuilder builder = dbf.newDocumentBuilder();
		    	 if(builder != null){
		    		if(xmlDoc.exists()){
		    			doc = builder.parse(xmlDoc);
		    		}
		    	 }
	         }
	    } catch(Exception e) {
	    } finally {
	    	xmlDoc.delete();
	    }
	    return doc;
	}

}
