package com.renmevio.remake.client.renderer.obj;

import java.util.List;

/**
 * One triangle of an OBJ model. The loader fan-splits quads and larger polygons, so every face
 * holds exactly three vertices (ObjModelRenderer draws in TRIANGLES mode).
 */
public record ObjFace(List<ObjVertex> vertices) {
}
