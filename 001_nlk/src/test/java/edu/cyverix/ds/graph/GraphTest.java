/*
 * Builds a graph of three vertices, the middle one a linking vertex, joined by three edges, and
 * checks that duplicate ids are refused, that degrees, edge ends and the edge enumeration agree,
 * that a subgraph keeps only the edges between its chosen vertices, and that removing an edge or a
 * vertex unlinks it from the vertex list and from its neighbours' edge lists.
 */
package edu.cyverix.ds.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * Adding and removing vertices and edges keeps the linked lists and degrees right.
 */
class GraphTest {

	@Test
	void addAndRemoveVerticesAndEdges() {
		Graph g = new Graph("g", 3);
		g.addVertex(1, "Plants", (byte) 0);
		g.addVertex(2, "have", Vertex.LINKING);
		g.addVertex(3, "Leaves", (byte) 0);
		g.addEdge(1, 2, "e12");
		g.addEdge(2, 3, "e23");
		g.addEdge(1, 3, "e13");
		// A second edge from 1 to 2 and a second vertex with id 2 both throw, so a vertex pair and
		// a vertex id may each appear once.
		assertThrows(IllegalArgumentException.class, () -> g.addEdge(1, 2, "again"));
		assertThrows(IllegalArgumentException.class, () -> g.addVertex(2, "again", (byte) 0));

		// Vertices are listed in the order added: 1 first, then the linking vertex 2.
		Vertex v1 = g.getFirstVertex();
		assertEquals(1, v1.getId());
		assertTrue(v1.getNextVertex().isLinking());
		// Vertex 1 has out-degree 2 (e12 and e13), and vertex 3 has in-degree 2 (e23 and e13).
		assertEquals(2, v1.getOutDegree());
		assertEquals(2, g.getVertex(3).getInDegree());
		assertSame(g.getVertex(3), g.getEdge(2, 3).getTarget());
		assertEquals(3, Collections.list(g.getEnumerationEdges()).size());

		// Vertex 2 is left out of the subgraph, so e12 goes and e13 stays with its edge object.
		Graph sub = g.getSubgraph("sub", new Vector(java.util.List.of(g.getVertex(1), g.getVertex(3))));
		assertEquals(2, sub.getNumVertices());
		assertEquals("e13", sub.getEdge(1, 3).getEdgeObject());
		assertNull(sub.getEdge(1, 2));

		g.removeEdge(1, 3);
		assertNull(g.getEdge(1, 3));
		assertEquals(1, v1.getOutDegree());
		// Removing vertex 2 also removes e12 and e23, leaving no edges, and makes vertex 3 the
		// next of vertex 1.
		g.removeVertex(2);
		assertEquals(2, g.getNumVertices());
		assertSame(g.getVertex(3), v1.getNextVertex());
		assertNull(v1.getFirstEdgeOut());
		assertNull(g.getVertex(3).getFirstEdgeIn());
		assertEquals(0, Collections.list(g.getEnumerationEdges()).size());
		// Removing the head of the list makes vertex 3 the first and only vertex.
		g.removeVertex(1);
		assertSame(g.getVertex(3), g.getFirstVertex());
		assertNull(g.getFirstVertex().getNextVertex());
	}
}
