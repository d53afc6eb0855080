/*
 * JUnit check of JGraphT edge lookup: three vertices each connect to one shared vertex, and vertex
 * 1's only edge must lead there.
 */
package com.talbero.yard.cache;

import com.google.common.collect.Iterables;

import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.graph.SimpleGraph;
import org.junit.Assert;
import org.junit.Test;

public class JGraphtPlaygroundSaTestSuite {

	@Test
	public void testGraph() {
		SimpleGraph<Long, DefaultEdge> graph = new SimpleGraph<>(DefaultEdge.class);

		graph.addVertex(1L);
		graph.addVertex(2L);
		graph.addVertex(3L);
		graph.addVertex(123L); // Bin

		graph.addEdge(1L, 123L);
		graph.addEdge(2L, 123L);
		graph.addEdge(3L, 123L);

		// getOnlyElement throws unless vertex 1 has exactly one edge.
		DefaultEdge edgeTo123 = Iterables.getOnlyElement(graph.edgesOf(1L));
		// Passes because addEdge(1L, 123L) stored 123 as the target, even though the graph is
		// undirected.
		Assert.assertTrue(graph.getEdgeTarget(edgeTo123).equals(123L));
	}
}
