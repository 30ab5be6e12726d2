#!/usr/bin/env python3
"""Stand-in for hnapp.com's JSON search, which can't be reached here: python3 stubs/hnapp.py PORT serves
GET /json?q=...&page=N on 127.0.0.1:PORT, a page of the articles in articles.json that match every term of q."""
import json, os, sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlsplit

PAGE_SIZE = 2
ARTICLES = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'articles.json')

def matches(article, term):
	if term.startswith('score>'):
		return article['score'] > int(term[len('score>'):])
	return term.lower() in article['title'].lower()

class Handler(BaseHTTPRequestHandler):
	def do_GET(self):
		# Through a proxy the request line holds the full URL.
		url = urlsplit(self.path)
		if url.path != '/json':
			return self.send_error(404)
		args = parse_qs(url.query)
		terms = args.get('q', [''])[0].split()
		start = (int(args.get('page', ['1'])[0]) - 1) * PAGE_SIZE
		with open(ARTICLES) as f:
			found = [a for a in json.load(f) if all(matches(a, t) for t in terms)]
		body = json.dumps({'has_more_items': len(found) > start + PAGE_SIZE,
			'items': found[start:start + PAGE_SIZE]}).encode()
		self.send_response(200)
		self.send_header('Content-Type', 'application/json')
		self.send_header('Content-Length', str(len(body)))
		self.end_headers()
		self.wfile.write(body)

server = HTTPServer(('127.0.0.1', int(sys.argv[1])), Handler)
print('serving on 127.0.0.1:%s' % sys.argv[1], flush=True)
server.serve_forever()
