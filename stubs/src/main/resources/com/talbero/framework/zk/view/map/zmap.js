/* Stand-in client script of the map stand-in (ZMap): the active tool draws or moves features, the view pans
 * (drag) and zooms (wheel); the results go to the server as "onMapEvent" data, as the platform's map sends them. */
window.zkMap = window.zkMap || (function () {
    var NODE = 'GeometricNet.Feature.Vector.Node', EDGE = 'GeometricNet.Feature.Vector.Edge', VECTOR = 'OpenLayers.Feature.Vector';
    var states = {}, seq = 0;

    function mapWidget(inSvg) { return zk.Widget.$(inSvg).parent; }
    function state(inSvg) {
        var id = mapWidget(inSvg).uuid, tool = inSvg.getAttribute('data-tool') || '', s = states[id];
        if (!s || s.tool !== tool) {
            s = states[id] = {tool: tool, pts: [], nodes: []};
        }
        return s;
    }
    function send(inSvg, inName, inData) {
        zAu.send(new zk.Event(mapWidget(inSvg), inName, inData, {toServer: true}));
    }
    function round(inValue) { return Math.round(inValue * 100) / 100; }
    /** The map point (y up) under the mouse. */
    function mapPoint(inSvg, inEvt) {
        var p = inSvg.createSVGPoint();
        p.x = inEvt.clientX;
        p.y = inEvt.clientY;
        var q = p.matrixTransform(inSvg.getScreenCTM().inverse());
        return {x: round(q.x), y: round(+inSvg.getAttribute('data-flip') - q.y)};
    }
    function feature(inTarget) {
        var g = inTarget.closest('[data-fid]');
        return g && g.getAttribute('data-feat') ? {g: g, json: JSON.parse(g.getAttribute('data-feat'))} : null;
    }
    function control(inSvg) {
        return {name: inSvg.getAttribute('data-tool'), CLASS_NAME: inSvg.getAttribute('data-ctype')};
    }
    function added(inSvg, inFeature) {
        send(inSvg, 'onMapEvent', {type: 'featureadded', object: control(inSvg), feature: inFeature});
    }
    function vector(inGeometry) {
        return {id: 'new' + (++seq), CLASS_NAME: VECTOR, attributes: {}, geometry: inGeometry};
    }
    function ring(inPts) {
        return {components: inPts.concat([inPts[0]])};
    }
    function dedupe(inPts) {
        return inPts.filter(function (p, i) { return i === 0 || p.x !== inPts[i - 1].x || p.y !== inPts[i - 1].y; });
    }

    /** The visible bounds, resolution (map units per screen pixel) and zoom level, as "refreshbbox" sends them; the zoom runs
     *  from 0 to the map's zoom levels, the last stop past the deepest tiles (where the editor draws the bins' children). */
    function viewEvent(inSvg) {
        var r = inSvg.getBoundingClientRect(), flip = +inSvg.getAttribute('data-flip');
        var a = mapPoint(inSvg, {clientX: r.left, clientY: r.bottom}), b = mapPoint(inSvg, {clientX: r.right, clientY: r.top});
        var res = (b.x - a.x) / Math.max(1, r.width), maxRes = +inSvg.getAttribute('data-maxres') || res;
        var zoom = Math.max(0, Math.min(+inSvg.getAttribute('data-levels') || 0, Math.round(Math.log(maxRes / res) / Math.LN2)));
        return {type: 'refreshbbox', bounds: {left: a.x, bottom: a.y, right: b.x, top: b.y}, resolution: res, zoom: zoom};
    }
    function viewMoved(inSvg) {
        var w = mapWidget(inSvg);
        clearTimeout(w._zmapTimer);
        w._zmapTimer = setTimeout(function () { send(inSvg, 'onMapEvent', viewEvent(inSvg)); }, 250);
    }
    function viewBox(inSvg) {
        return inSvg.getAttribute('viewBox').split(' ').map(Number);
    }

    /** Shows the sketch drawn so far (in SVG coordinates). */
    function sketch(inSvg, inPts, inMouse) {
        var flip = +inSvg.getAttribute('data-flip'), g = inSvg.querySelector('.zsketch');
        if (!g) {
            g = document.createElementNS('http://www.w3.org/2000/svg', 'polyline');
            g.setAttribute('class', 'zsketch');
            g.setAttribute('fill', 'none');
            g.setAttribute('stroke', 'blue');
            g.setAttribute('stroke-dasharray', '4');
            g.setAttribute('pointer-events', 'none');
            g.setAttribute('vector-effect', 'non-scaling-stroke');
            inSvg.appendChild(g);
        }
        g.setAttribute('points', inPts.concat(inMouse ? [inMouse] : []).map(function (p) { return p.x + ',' + (flip - p.y); }).join(' '));
    }

    function click(inSvg, inEvt) {
        var s = state(inSvg), handler = inSvg.getAttribute('data-handler'), p = mapPoint(inSvg, inEvt), f;
        if (handler === 'ZPointHandler') {
            added(inSvg, vector({x: p.x, y: p.y}));
        } else if (handler === 'ZDrawMarker') {
            send(inSvg, 'onMapEvent', {type: 'markeradded', object: control(inSvg), marker: {longitude: p.x, latitude: p.y}});
        } else if (handler === 'ZDrawNode') {
            send(inSvg, 'onMapEvent', {type: 'featureadded', object: control(inSvg),
                feature: {id: 'node' + (++seq), CLASS_NAME: NODE, attributes: {edgesIntersected: []}, geometry: {x: p.x, y: p.y}}});
        } else if (handler === 'ZPathHandler' || handler === 'ZPolygonHandler') {
            s.pts.push(p);
            sketch(inSvg, s.pts);
        } else if (handler === 'ZRegularPolygonHandler') {
            s.pts.push(p);
            if (s.pts.length === 2) {
                var a = s.pts[0], b = s.pts[1];
                s.pts = [];
                added(inSvg, vector({components: [ring([a, {x: b.x, y: a.y}, b, {x: a.x, y: b.y}])]}));
            }
            sketch(inSvg, s.pts);
        } else if (handler === 'ZDrawEdge') {
            f = feature(inEvt.target);
            var node = f && f.json.CLASS_NAME === NODE ? f.json : null;
            s.pts.push(node ? {x: node.geometry.x, y: node.geometry.y} : p);
            s.nodes.push(node ? node.id : null);
            if (node && s.pts.length > 1) {
                edge(inSvg, s);
            }
            sketch(inSvg, s.pts);
        }
    }

    /** Sends the edge sketched so far; an end on no node is sent first as a new node of the edge. */
    function edge(inSvg, inState) {
        var pts = dedupe(inState.pts), id = 'edge' + (++seq), ends = [inState.nodes[0], inState.nodes[inState.nodes.length - 1]];
        if (pts.length > 1) {
            [0, 1].forEach(function (i) {
                if (!ends[i]) {
                    var p = i ? pts[pts.length - 1] : pts[0];
                    ends[i] = 'node' + (++seq);
                    send(inSvg, 'onMapEvent', {type: 'featureadded', object: control(inSvg), feature: {id: ends[i], CLASS_NAME: NODE,
                        attributes: {edgesIntersected: []}, geometry: {x: p.x, y: p.y}, startEdges: i ? [] : [id], endEdges: i ? [id] : []}});
                }
            });
            send(inSvg, 'onMapEvent', {type: 'featureadded', object: control(inSvg), feature: {id: id, CLASS_NAME: EDGE,
                startNode: ends[0], endNode: ends[1], attributes: {nodesIntersected: []}, sections: [], geometry: {components: pts}}});
        }
        inState.pts = [];
        inState.nodes = [];
    }

    function finish(inSvg) {
        var s = state(inSvg), handler = inSvg.getAttribute('data-handler'), pts = dedupe(s.pts);
        if (handler === 'ZPathHandler' && pts.length > 1) {
            added(inSvg, vector({components: pts}));
        } else if (handler === 'ZPolygonHandler' && pts.length > 2) {
            added(inSvg, vector({components: [ring(pts)]}));
        } else if (handler === 'ZDrawEdge') {
            edge(inSvg, s);
        }
        s.pts = [];
        sketch(inSvg, []);
    }

    /** Moves every point of a client geometry by the offsets. */
    function moved(inGeometry, inDx, inDy) {
        if (inGeometry.components) {
            inGeometry.components.forEach(function (c) { moved(c, inDx, inDy); });
        } else {
            inGeometry.x = round(inGeometry.x + inDx);
            inGeometry.y = round(inGeometry.y + inDy);
        }
        return inGeometry;
    }

    return {
        /** Sends the first "refreshbbox" of every map just shown. */
        show: function () {
            document.querySelectorAll('svg[data-zmap]').forEach(function (svg) {
                var w = mapWidget(svg);
                if (w && !w._zmapShown && svg.getBoundingClientRect().width > 0) {
                    w._zmapShown = true;
                    send(svg, 'onMapEvent', viewEvent(svg));
                }
            });
        },
        /** A toolbar button: (de)activates its control on the server. */
        tool: function (inButton) {
            zAu.send(new zk.Event(zk.Widget.$(inButton).parent, 'onMapControl', {name: inButton.getAttribute('data-control')}, {toServer: true}));
        },
        ev: function (inEvt, inSvg) {
            var s = state(inSvg), handler = inSvg.getAttribute('data-handler'), type = inEvt.type, f, d;
            if (type === 'mousedown' && inEvt.button === 0) {
                f = feature(inEvt.target);
                if (f && (handler === 'ZModifyFeature' || handler === 'ZMoveNode')) {
                    s.drag = {f: f, from: mapPoint(inSvg, inEvt)};
                } else if (!handler || handler === 'ZModifyFeature' || handler === 'ZMoveNode') {
                    s.pan = {x: inEvt.clientX, y: inEvt.clientY, box: viewBox(inSvg), scale: viewBox(inSvg)[2] / inSvg.getBoundingClientRect().width};
                }
                inEvt.preventDefault();
            } else if (type === 'mousemove') {
                if (s.drag) {
                    d = mapPoint(inSvg, inEvt);
                    s.drag.f.g.setAttribute('transform', 'translate(' + (d.x - s.drag.from.x) + ',' + (s.drag.from.y - d.y) + ')');
                } else if (s.pan) {
                    var b = s.pan.box, k = Math.max(s.pan.scale, b[3] / inSvg.getBoundingClientRect().height);
                    inSvg.setAttribute('viewBox', [b[0] - (inEvt.clientX - s.pan.x) * k, b[1] - (inEvt.clientY - s.pan.y) * k, b[2], b[3]].join(' '));
                } else if (s.pts.length) {
                    sketch(inSvg, s.pts, mapPoint(inSvg, inEvt));
                }
            } else if (type === 'mouseup') {
                if (s.drag) {
                    d = mapPoint(inSvg, inEvt);
                    var json = s.drag.f.json;
                    json.geometry = moved(json.geometry, d.x - s.drag.from.x, d.y - s.drag.from.y);
                    s.drag = null;
                    send(inSvg, 'onMapEvent', {type: 'afterfeaturemodified', object: {name: s.tool, CLASS_NAME: inSvg.getAttribute('data-ctype')}, feature: json});
                } else if (s.pan) {
                    s.moved = Math.abs(inEvt.clientX - s.pan.x) + Math.abs(inEvt.clientY - s.pan.y) > 3;
                    s.pan = null;
                    if (s.moved) {
                        viewMoved(inSvg);
                    }
                }
            } else if (type === 'click') {
                if (!s.moved) {
                    click(inSvg, inEvt);
                }
                s.moved = false;
            } else if (type === 'dblclick') {
                finish(inSvg);
            } else if (type === 'wheel') {
                var box = viewBox(inSvg), p = mapPoint(inSvg, inEvt), z = inEvt.deltaY > 0 ? 1.25 : 0.8, flip = +inSvg.getAttribute('data-flip');
                inSvg.setAttribute('viewBox', [p.x - (p.x - box[0]) * z, (flip - p.y) - ((flip - p.y) - box[1]) * z, box[2] * z, box[3] * z].join(' '));
                inEvt.preventDefault();
                viewMoved(inSvg);
            } else if (type === 'contextmenu') {
                inEvt.preventDefault();
                if (s.pts.length) {
                    s.pts = [];
                    s.nodes = [];
                    sketch(inSvg, []);
                    return;
                }
                var t = inEvt.target.closest('[data-fid]');
                if (t) {
                    send(inSvg, 'onMapEvent', {type: 'contextMenuClick', pageX: inEvt.pageX, pageY: inEvt.pageY,
                        feature: {id: t.getAttribute('data-fid'), CLASS_NAME: t.getAttribute('data-class'),
                            attributes: {entityId: t.getAttribute('data-entity')}}});
                }
            }
        }
    };
})();
zk.afterMount(function () { setTimeout(zkMap.show, 200); });
