/*
 * Parses an SVG-style path string into coordinate lists and command marks, then builds an Android
 * Path from them. parsePathData appends each point to xs and ys and records each command letter
 * with the index of the next point, so the points belonging to a command lie between its mark and
 * the next mark. buildPath walks those marks, draws every span through appendSegment at the given
 * scale, and replaces path with the result. Commands whose PathCommandTransformer code matches no
 * case in appendSegment draw nothing.
 */
package com.melridex.mbsmap;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

public final class SvgPathShape {
	
	public String id = null;
	public String fill = null;
	public boolean visible = true;
	public String stroke = null;
	public String strokeColor = null;
	public String clipRule = null;
	public String transform = null;
	public float scale = 0.0f;
	
	public Path path = null;

	public RectF bounds = null;
	public Rect  clipBounds = null;
	public PointF origin = null;
	
    /**
     * Each CodePair holds a command letter and, as its code, the index into xs and ys where that
     * command's points begin.
     */
    private  ArrayList commands = new ArrayList();
	
    public ArrayList<Float> xs = new ArrayList<Float>();
	public ArrayList<Float> ys = new ArrayList<Float>();
	
	/**
	 * Draws points from startIndex up to endIndex, each scaled and then shifted by the offsets;
	 * e.g. scale 2 with zero offsets turns (3, 4) into (6, 8). The move case uses only the point
	 * at startIndex, and the curve case consumes points three at a time.
	 */
	private final void appendSegment(char command, int startIndex,
			int endIndex, float scale, Path path, float x_offset, float y_offset) {
		int command_code = PathCommandTransformer.transformChar(command);
		
		switch(command_code) {
		case 9:
		case 41:
			  // close the current sub-path
			  path.close();
			  break;
		case 45:
		case 55:
		case 59:
			  // straight line segments
			  while(startIndex < endIndex) {
				  path.lineTo((Float) xs.get(startIndex) * scale + x_offset, (Float) ys.get(startIndex) * scale + y_offset);
				  startIndex++;
			  }
			  break;
		case 54:
			  path.moveTo((Float) xs.get(startIndex) * scale + x_offset, (Float) ys.get(startIndex) * scale + y_offset);
			  break;
		case 64:
			// cubic curves, three points per segment
			while(startIndex < endIndex) {
				path.cubicTo((Float) xs.get(startIndex) * scale + x_offset, (Float) ys.get(startIndex) * scale + y_offset,
						(Float) xs.get(startIndex + 1) * scale + x_offset, (Float) ys.get(startIndex + 1) * scale + y_offset,
						(Float) xs.get(startIndex + 2) * scale + x_offset, (Float) ys.get(startIndex + 2) * scale + y_offset);
				startIndex += 3;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Command i's span ends where command i+1 starts. A last closing command gets an empty span;
	 * any other last command ends at xs.size(). With marks at 0 and 1 and four points, the
	 * spans are [0,1) and [1,4).
	 */
	public final void buildPath(float scale) { 
		
		// Resetting the old Path affects only code still holding that object, since path is
		// replaced by a new Path at the end.
		if ((path != null) && (path.isEmpty() == false)) {
			path.reset();
		} 
		int commandSize = commands.size();
		int endIndex = 0;
		Path curPath = new Path();
		
		for(int i = 0; i < commandSize; i++) {
				if (commandSize > i + 1) {
				  endIndex = (int)((CodePair)commands.get(i+1)).code;
				} else {
				  if((PathCommandTransformer.transformChar(((CodePair)commands.get(i)).symbol) == 41) ||
					   (PathCommandTransformer.transformChar(((CodePair)commands.get(i)).symbol) == 9)) {
					// a closing command has no coordinates of its own
					endIndex = (int)((CodePair)commands.get(i)).code;
				  }
				  else {
					endIndex = xs.size();
				  }	
				} 
		  
				appendSegment(((CodePair)commands.get(i)).symbol,
						((CodePair)commands.get(i)).code, endIndex, scale, curPath, 0.0f, 0.0f);
     	}
        path = curPath;
		
	}
	

	public final void parsePathData(String shapePathData)
     {
		if ((shapePathData == null) || (shapePathData.length() == 0)) 
		   {
            return;
     	   }
		
		int length = shapePathData.length();
		// xyIndex counts points read so far and becomes the mark stored with each command, e.g.
		// "M1 2L3 4" marks M at 0 and L at 1.
		short xyIndex = 0;
		char command = 0;
        
		PathTokenizer tokenizer = new PathTokenizer(shapePathData, 0);
		while(tokenizer.position < length) {
			tokenizer.skipSeparators();
			if (tokenizer.hasNumber()) {
				float x = 0.0f;
				float y = 0.0f; 

				int commandCode = PathCommandTransformer.transformChar(command);
				if (commandCode == 45) {
					  // keeps the previous x
					  x = ((Float)xs.get(xyIndex - 1)).floatValue();
					  y = tokenizer.nextFloat();
				} else if (commandCode == 59) {
					  // keeps the previous y
					  x = tokenizer.nextFloat();
					  y = ((Float)ys.get(xyIndex - 1)).floatValue();
				} else {
					  x = tokenizer.nextFloat();
					  y = tokenizer.nextFloat();
				}
				xs.add(Float.valueOf(x));
				ys.add(Float.valueOf(y));
				xyIndex++;
			} else {
				// Any character that is not the start of a number after separators is taken as a
				// command, and advance moves past it.
				command = shapePathData.charAt(tokenizer.position);
				CodePair codePair = new CodePair(xyIndex, command);
				commands.add(codePair);
				tokenizer.advance();
			}
		
			tokenizer.skipSeparators();
		}
		int commandSize = commands.size();
		for (int i = 0; i < commandSize; i++) {
			commands.get(i);
		}
		int size = xs.size();
		for (int i = 0; i < size; i++) {
		}
 }
	
}
